/*
 * Pairs an area key with a mutable weight. Equality, hash code and key all use only the area, so a
 * hash set holds one entry per area whatever the weights, while compareTo orders by weight
 * ascending.
 */
package ComplexModel;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import utils.Keyable;

public class WeightedArea implements Serializable, Comparable<WeightedArea>, Keyable<Integer> {

    private int area;
    private double prob;

    public WeightedArea(int area, double prob) {
        this.area = area;
        this.prob = prob;
    }

    /**
     * Duplicate area keys are dropped first, and each area gets weight 1.0; for example, [3, 3, 5]
     * gives {3 [1.0], 5 [1.0]}.
     */
    public static Set<WeightedArea> fromAreas(final Collection<Integer> areas) {
        final Set<WeightedArea> set = Sets.newHashSet();
        final Set<Integer> keys = Sets.newHashSet(areas);
        for (final Integer key : keys) {
            set.add(new WeightedArea(key, 1.));
        }
        return set;
    }

    public int getArea() {
        return area;
    }

    public double getProb() {
        return prob;
    }

    public void addProb(double val) {
        this.prob += val;
    }

    public void setProb(double prob) {
        this.prob = prob;
    }
    
    /**
     * The hash is the area itself, which matches equals, since equals also ignores prob.
     */
    @Override
    public int hashCode() {
        return area;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WeightedArea other = (WeightedArea) obj;
        if (this.area != other.area) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(area) + " [" + String.valueOf(prob) + "]";
    }

    @Override
    public int compareTo(WeightedArea o) {
        // Two different areas with equal weight compare as 0, although equals reports them
        // unequal.
        if(prob == o.prob) {
            return 0;
        }
        if(prob > o.prob) {
            return 1;
        }
        return -1;
    }

    @Override
    public Integer getKey() {
        return area;
    }
}
