/*
 * Holds an ordered list of proposal units that is copied on construction. The class gives access
 * to the whole list or to an inclusive sublist, and compares by the value of the list.
 */
package ComplexModel;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import utils.CollectionUtils;

public class ProposUnits implements Serializable {

    List<PUnit> units;
    private volatile int hashCode = 0;

    @Override
    public String toString() {
        return CollectionUtils.collectToString(units);
    }

    /**
     * Builds a new list of the same size through getCopy, so later changes to the caller's list do
     * not reach this object's list.
     */
    private List<PUnit> defCopy(List<PUnit> src) {
        List<PUnit> list = Lists.newArrayListWithCapacity(src.size());
        for (PUnit unit : src) {
            list.add(unit.getCopy());
        }
        return list;
    }

    public ProposUnits(List<PUnit> units) {
        this.units = defCopy(units);
    }

    public int size() {
        return units.size();
    }

    public List<PUnit> getUnits() {
        return units;
    }

    /**
     * Both bounds are inclusive: sub(1, 3) returns the units at indexes 1, 2 and 3, which is end -
     * start + 1 = 3 elements.
     */
    public List<PUnit> sub(int start, int end) {
        List<PUnit> list = Lists.newArrayListWithCapacity(end - start + 1);
        for (int i = start; i < end + 1; i++) {
            list.add(units.get(i).getCopy());
        }
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProposUnits other = (ProposUnits) obj;
        // The lists match when both fields are the same reference, including both null, or when
        // list equals holds element by element.
        if (this.units != other.units && (this.units == null || !this.units.equals(other.units))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is computed on the first call and cached, with zero meaning not yet computed.
        if(hashCode == 0) {
            int hash = 7;
            hash = 37 * hash + (this.units != null ? this.units.hashCode() : 0);
            this.hashCode = hash;
        }
        return this.hashCode;
    }

}
