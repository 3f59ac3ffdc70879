package NLP;

import NLP.SuffixAmt.EditOperation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import utils.Keyable;

/**
 * Natural order is by ascending cost, which filterResults uses to keep the cheapest results.
 */
public class AmtResult implements Comparable<AmtResult> {
    /**
     * Position of error in string. Can be two or more when
     * two or more positions gives equals results.
     */
    private int[] pos;
    /**
     * Result cost. Can be floating-point value
     */
    private final double cost;
    /**
     * List of edit operations for each position
     */
    private final EditOperation[] operations;
    /**
     * Rule which use for getting that result
     */
    private final Keyable<Integer> rule;
    /**
     * Lazy initializing coefficient.
     */
    private volatile double multiplier = 0d;


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Pos: ").append(Arrays.toString(pos))
                .append(", cost: ").append(cost)
                .append(", ops: ").append(Arrays.toString(operations));

        return sb.toString();
    }

    /**
     * Returns a new result and leaves this one unchanged. Example: cost 1.5 plus 0.5 gives 2.0,
     * with one more operation.
     */
    public AmtResult add(EditOperation newOp, double cost) {
        return new AmtResult(pos, this.cost + cost, operations, newOp, rule);
    }

    /**
     * Changes this result in place: values not yet present are appended after the existing ones.
     * Example: [2, 5] with {5, 7} becomes [2, 5, 7].
     */
    public void addPos(Set<Integer> newPos) {
        int[] toAdd = new int[newPos.size()];

        int newValuesCount = 0;
        for(Integer v: newPos) {
            //Check is v already exist
            boolean exists = false;
            for(int j = 0; j < pos.length; j++) {
                if(pos[j] == v) {
                    exists = true;
                    break;
                }
            }
            if(!exists) {
                toAdd[newValuesCount] = v;
                newValuesCount++;
            }
        }

        //Add values
        int[] ps = new int[pos.length + newValuesCount];
        System.arraycopy(pos, 0, ps, 0, pos.length);
        System.arraycopy(toAdd, 0, ps, pos.length, newValuesCount);
        pos = ps;
    }

    /**
     * Calculate average coefficient for all items from one error
     * start position to other. Items with NONE operations get
     * 1 point. Result is [number of NONE items] / [number of NONE items + cost].
     * If this is perfect match (all items is NONE op, zero cost) result will
     * 1.
     *
     * @return  Average coefficient (from 0 to 1, normalized).
     *          Max value is 1.
     */
    public double probMultiplier() {
        // Zero doubles as "not computed", so a multiplier of zero is recomputed on each call.
        // Example: 3 NONE operations and cost 1 give 3 / 4 = 0.75.
        if(multiplier == 0d) {
            double same = 0d;
            for(EditOperation op: operations)
                if(op == EditOperation.NONE)
                    same += 1;
            multiplier = same / (same + cost);
        }
        return multiplier;
    }

    /**
     * Copies pos and appends newOp after the old operations, so the passed arrays are not shared.
     */
    public AmtResult(int[] pos, double cost, EditOperation[] oldOperations,
            EditOperation newOp, Keyable<Integer> rule) {
        this.pos = new int[pos.length];
        System.arraycopy(pos, 0, this.pos, 0, pos.length);

        this.cost = cost;

        this.operations = new EditOperation[oldOperations.length+1];
        System.arraycopy(oldOperations, 0, operations, 0, oldOperations.length);
        operations[operations.length-1] = newOp;

        this.rule = rule;
    }

    public AmtResult(Set<Integer> pos, double cost, EditOperation[] operations,
            Keyable<Integer> rule) {
        this.pos = new int[pos.size()];
        int i = 0;
        for(Integer v: pos) {
            this.pos[i] = v;
            i++;
        }

        this.cost = cost;

        this.operations = new EditOperation[operations.length];
        System.arraycopy(operations, 0, this.operations, 0, operations.length);
        this.rule = rule;
    }

    public AmtResult(int[] pos, double cost, EditOperation[] operations,
            Keyable<Integer> rule) {
        this.pos = new int[pos.length];
        System.arraycopy(pos, 0, this.pos, 0, pos.length);

        this.cost = cost;

        this.operations = new EditOperation[operations.length];
        System.arraycopy(operations, 0, this.operations, 0, operations.length);
        this.rule = rule;
    }

    public double getCost() {
        return cost;
    }

    public EditOperation[] getOperations() {
        return operations;
    }

    /**
     * Returns the internal array; writes by callers change this result.
     */
    public int[] getPos() {
        return pos;
    }

    public Keyable<Integer> getRule() {
        return rule;
    }
    
    @Override
    public int compareTo(AmtResult o) {
        double diff = this.cost - o.getCost();
        if(diff > 0) return 1;
        if(diff < 0) return -1;
        return 0;
    }

    /**
     * If the collection holds more than limit results, returns
     * the limit results with the lowest cost, sorted by cost.
     * Otherwise returns a copy of all results.
     *
     * @param all   All results
     * @param limit Maximal number of results to keep (no limit if not positive).
     * @return  New list with the chosen results.
     */
    public static List<AmtResult> filterResults(Collection<AmtResult> all, int limit) {
        if(limit > 0 && all.size() > limit) {
            List<AmtResult> filtred = Lists.newArrayList(all);
            Collections.sort(filtred);
            // The sublist is a view of a fresh list, not of the given collection.
            return filtred.subList(0, limit);
        } else return Lists.newArrayList(all);
    }
}
