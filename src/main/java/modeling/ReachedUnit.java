package modeling;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import jalmeTec.History;

/**
 * Atomic Semantic Unit that was reached when modeling of the transition system.
 */
public class ReachedUnit extends PUnit implements Serializable {
    
    /**
     * A RUnitParent is a pair of a transformation and a position where
     * this atomic semantic unit is bound to it. 
     */
    private List<RUnitParent>  parents= null;
    
    /**
     * Number of documents that contains this unit.
     */    
    private int docsCount = -1;

    /**
     * Sum of the parents' probabilities, computed lazily; negative until computed.
     */
    private double prob = -1;

    /**
     * Sets a number of documents that contains this unit
     * @param value count of documents
     */
    public void setDocsCount(int value) {
        this.docsCount = value;
    }

    /**
     * Calculates inverse document frequency using count of all documents and count of this atomic unit's documents.
     * @param all Count of all documents
     * @return inverse document frequency
     */
    public double getIDF(int all) {
        // Base-10 log of all documents over this unit's documents: 1000 documents with 10
        // containing the unit give 2.0. docsCount stays -1 until setDocsCount is called.
        return Math.log10((double) all / getDocsCount());
    }
    /**
     * Returns a number of documents that contains this unit.
     * @return int count of documents
     */
    public int getDocsCount() {
        return docsCount;
    }


    /**
     * Create a substance of ReachedUnit.
     * 
     * @param unit A base unit.
     */
    public ReachedUnit(PUnit unit) {
        super(unit.getLemType(), unit.getSym(), unit.getName(),unit.isSW());
        parents = Lists.newArrayList();
    }

    /**
     * Adds a parent transformation and a
     * position where this atomic semantic
     * unit could be bound with.
     *
     * @param exec Parent transformation
     * @param unitPos Position where this atomic semantic
     * unit could be bound with.
     */
    public void addParent(ExecTrans exec, int unitPos) {
        parents.add(new RUnitParent(exec, unitPos));
    }

    /**
     * Get all the parents.
     *
     * @return <code>{@link List}&lt;{@link RUnitParent}&gt;</code>
     */
    public List<RUnitParent> getParents() {
        return parents;
    }

    public Set<ExecTrans> getParentExecs() {
        Set<ExecTrans> execs = Sets.newHashSet();
        // The set merges several positions within one transformation into a single entry.
        for (RUnitParent p: parents) {
            execs.add(p.getExec());
        }
        return execs;
    }
    // -------------------------------------------------------------------------   
    // - I N T E R F A C E   O B J E C T                                       -
    // -------------------------------------------------------------------------

    /**
     * Compare two <code>ReachedUnit</code> objects.
     *
     * @param obj A general object.
     * @return <code>{@link Boolean}</code> Are these
     * two generetal objects equal?
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReachedUnit other = (ReachedUnit) obj;

        // Equality uses only the PUnit fields; parents, docsCount and prob are not compared.
        if(!super.equals(other)){ //parents shouldn't be compared in equals method
            return false;
        }
        return true;
    }

    /**
     * A hash code for detection this unique object.
     *
     * @return <code>int</code> Hash code.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        // Only the PUnit fields, as in equals; parents, docsCount and prob change after hashing.
        hash = 53 * hash + super.hashCode();
        return hash;
    }

    /**
     * Calculates (only once) unit probability
     * @return Sum of it's parents probability
     */
    public double getProb(){
        // Computed on the first call only; parents added later do not change the cached sum.
        if (prob < 0) {
            prob = 0;
            for (RUnitParent cpPos: parents) {
                // E.g. two parents with child probabilities 0.2 and 0.05 give 0.25.
                prob += cpPos.getExec().getChildProb();
            }
        }
        return prob;
    }


    /**
     * Returns the share of source positions used by the parents' sentences.
     * @return count of used source positions divided by the source size
     */
    public double getUsage(){
        // Counts source positions used by at least one parent. E.g. parents using {0,1} and {1,3}
        // of 5 positions give 3/5 = 0.6.
        Set<Integer> used = Sets.newHashSet();
        int srcSize = -1;
        for (RUnitParent cpPos : parents) {
            History hist = cpPos.getParent().getSentence().getHistory();
            List<Boolean> usage = hist.getSrcUsage();
            // srcSize keeps the length of the last parent's usage list, while used collects
            // positions from all parents.
            srcSize = usage.size();
            for (int i = 0; i < srcSize; i ++) {
                if (!used.contains(i) && usage.get(i)) {
                    used.add(i);
                }
            }
        }
        return (double)(used.size()) / srcSize;
    }

    public int getAbsUsage()
    {
        // Same union of used positions as getUsage, returned as a count rather than a share.
        Set<Integer> used = Sets.newHashSet();
        int srcSize = -1;
        for (RUnitParent cpPos : parents) {
            History hist = cpPos.getParent().getSentence().getHistory();
            List<Boolean> usage = hist.getSrcUsage();
            srcSize = usage.size();
            for (int i = 0; i < srcSize; i ++) {
                if (!used.contains(i) && usage.get(i)) {
                    used.add(i);
                }
            }
        }
        return (used.size());
    }


    public int getSrcSize()
    {
        Set<Integer> used = Sets.newHashSet();
        int srcSize = -1;
        for (RUnitParent cpPos : parents) {
            History hist = cpPos.getParent().getSentence().getHistory();
            List<Boolean> usage = hist.getSrcUsage();
            srcSize = usage.size();
            for (int i = 0; i < srcSize; i ++) {
                if (!used.contains(i) && usage.get(i)) {
                    used.add(i);
                }
            }
        }
        // Length of the last parent's usage list, or -1 when there are no parents.
        return (srcSize);
    }


}
