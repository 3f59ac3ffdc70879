/*
 * Extends a report unit with a document count and a document rank, both -1 until set, and takes
 * the probability and usage ranks at construction.
 */
package report;

import ComplexModel.PUnit;

import org.apache.http.annotation.NotThreadSafe;

@NotThreadSafe
public class RUnitDocsStats extends RUnit {

    private Integer docsCount;
    private Integer docsRank;

    private RUnitDocsStats() {super();}

    public void setDocsRank(Integer docsRank) {
        this.docsRank = docsRank;
    }

    public RUnitDocsStats(PUnit unit, double prob, double usage, int absUsage, int srcSize, int probRank, int usageRank, boolean suit) {

        super(unit, prob, usage, absUsage, srcSize, suit);
        docsCount = -1;
        docsRank = -1;
        // The ranks go through the parent setters after super, because the parent constructor
        // resets both to -1.
        super.setProbRank(probRank);
        super.setUsageRank(usageRank);
    }

    public void setDocsCount(Integer senseAndUnitDocs) {
        docsCount = senseAndUnitDocs;
    }

    public Integer getDocsCount() {
        return docsCount;
    }

    public Integer getDocsRank() {
        return docsRank;
    }

    @Override
    public String toString() {
        return super.toString() + ", docsRank = " + String.valueOf(docsRank);
    }
}
