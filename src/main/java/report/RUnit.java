/*
 * Wraps one reached unit for the report with its probability, usage counts, ranks and a
 * suitability flag. The probability is kept both as a number and as text made by
 * MyFuncs.doubleToString.
 */
package report;

import ComplexModel.PUnit;

import utils.MyFuncs;

public class RUnit{

    private PUnit unit;
    private double prob;
    private String probDesc;
    private Boolean suit;
    private int srcSize;
    private int absUsage;
    private Integer probRank;
    private Integer usageRank;

    public Integer getProbRank() {
        return probRank;
    }

    public void setProbRank(Integer probRank) {
        this.probRank = probRank;
    }

    public Integer getUsageRank() {
        return usageRank;
    }

    public void setUsageRank(Integer usageRank) {
        this.usageRank = usageRank;
    }

    /**
     * Keeps probDesc in step with prob. Report calls it again to round prob after ranking, and the
     * text follows the rounded value.
     */
    public final void setProb(Double prob) {
        this.prob = prob;
        this.probDesc = MyFuncs.doubleToString(prob, 6);
    }


    /**
     * Leaves the ranks null and prob at zero; only suit is set.
     */
    protected RUnit() {
        this.suit=false;
    }

    public RUnit(PUnit unit, double prob, double usage, int absUsage, int srcSize, boolean suit) {
        this.unit = unit;
        setProb(prob);
        this.absUsage = absUsage;
        this.srcSize = srcSize;
        // -1 marks a rank not yet assigned, and Report.create replaces both after sorting.
        probRank = -1;
        usageRank = -1;
        this.suit = suit;
    }

    public String getProbDesc() {
        return probDesc;
    }

    public double getProb() {
        return prob;
    }

    public PUnit getUnit() {
        return unit;
    }

    public double getUsage() {
        // Usage is derived, not stored: absUsage 3 with srcSize 12 gives 0.25. A srcSize of 0
        // gives Infinity, or NaN when absUsage is also 0.
        return (double)absUsage/srcSize;
    }

    public int getAbsUsage() {
        return absUsage;
    }

    public int getSrcSize() {
        return srcSize;
    }

    public void setSuit(boolean suit) {
        this.suit = suit;
    }

    public Boolean getSuit() {
        return suit;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(RUnit.class.getSimpleName());
        sb.append(": probRank = ").append(probRank)
                .append(", usageRank = ").append(usageRank);
        return sb.toString();
    }
}
