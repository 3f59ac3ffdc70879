/*
 * Finds approximate occurrences of an integer sample in a suffix tree built over an integer
 * source. Deletion, insertion, substitution and transposition each carry a configurable cost, and
 * a match's total cost must stay within a maximum. treeSearch starts a depth-first search on every
 * edge leaving node 0. search follows an edge while sample and source agree and hands mismatches
 * to tryEditOperations, which recurses back into search with moved indices and the operation
 * appended to an AmtResult. A branch yields a result only once the whole sample is consumed, and
 * buildTree must run before treeSearch.
 */
package NLP;

import NLP.suffixtree.Edge;
import NLP.suffixtree.Node;
import NLP.suffixtree.SuffixTree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import utils.Keyable;
import utils.MyFuncs;

/**
 * Approximate search of a sample in a suffix tree of the source by edit
 * distance (deletion, insertion, substitution, transposition).
 */
public class SuffixAmt implements Serializable {

    /**
     * Set by buildTree and read by every search; it stays null until then, which treeSearch
     * rejects.
     */
    private SuffixTree tree;

    private final AmtDictionary dict;

    /**
     * Each cost is read once in the constructor, so the costs map must hold all five operations.
     */
    private final double delCost;
    private final double insCost;
    private final double subCost;
    private final double transCost;
    private final double noneCost;

    /**
     * This is a separate map built from the caller's, so later changes to the caller's map do not
     * alter this instance.
     */
    private final HashMap<EditOperation, Double> costs;

    private final double maxCost;
    /**
     * Cheapest of the four edit costs, with NONE left out. With defaultCosts it is min(0.9, 0.8,
     * 0.7, 0.6) = 0.6, and search skips trying edits when the remaining budget is below it.
     */
    private final double minCost;

    /**
     * Type of error or action. Used in results.
     */
    public static enum EditOperation {

        DEL, INS, SUB, TRANS, NONE
    }

    protected SuffixAmt(AmtDictionary dict, Map<EditOperation, Double> costs, double maxCost) {
        this.dict = dict;
        this.costs = Maps.newHashMap(costs);
        this.maxCost=maxCost;

        this.delCost = getCost(EditOperation.DEL);
        this.insCost = getCost(EditOperation.INS);
        this.subCost = getCost(EditOperation.SUB);
        this.transCost = getCost(EditOperation.TRANS);
        this.noneCost = getCost(EditOperation.NONE);

        List<Double> editCosts=Lists.newArrayList();
        editCosts.add(delCost);
        editCosts.add(insCost);
        editCosts.add(subCost);
        editCosts.add(transCost);
        this.minCost=Collections.min(editCosts);
    }

    public List<Integer> getSource() {
        return tree.getSource();
    }

    /**
     * Nets the operations as INS minus 1, DEL plus 1, TRANS plus 2, SUB and NONE 0; for [NONE,
     * DEL, INS, TRANS] that gives 0 + 1 - 1 + 2 = 2.
     */
    public static int unitsToReplace(List<EditOperation> instr) {
        int cnt=0;
        for (EditOperation op : instr) {
                switch (op) {
                    case INS:
                        cnt--;
                        break;
                    case DEL:
                        cnt++;
                        break;
                    case TRANS:
                        cnt+=2;
                        break;
            }
        }
        return cnt;
    }

    /**
     * Builds the suffix tree over the source. Must be called before search.
     */
    public void buildTree(List<Integer> source) {
        this.tree = new SuffixTree(source, dict);
    }

    /**
     * NONE is always priced 0, so exact matches add nothing to a result's cost.
     */
    public static Map<EditOperation, Double> composeCosts(double del, double ins,
            double sub, double trans) {

        Map<EditOperation, Double> costs = Maps.newHashMap();
        costs.put(EditOperation.DEL, del);
        costs.put(EditOperation.INS, ins);
        costs.put(EditOperation.SUB, sub);
        costs.put(EditOperation.TRANS, trans);
        costs.put(EditOperation.NONE, 0d);
        return costs;
    }

    /**
     * Default edit costs for 4 edit operations.
     *
     * @return map with EditOperation keys.
     */
    public static Map<EditOperation, Double> defaultCosts() {
        return composeCosts(0.9, 0.8, 0.7, 0.6);
    }

    public static Map<EditOperation, Double> equalCosts() {
        return composeCosts(1, 1, 1, 1);
    }

    /**
     * Variant of search by setted tree.
     */
    public List<AmtResult> treeSearch(Keyable<Integer> rule, List<Integer> sample, int resultsLimit) {
        if (tree == null) {
            throw new IllegalStateException("You must setSource before search.");
        }
        if (sample == null) {
            throw new IllegalStateException("Sample isn't initialized.");
        }
        if (sample.isEmpty()) {
            throw new IllegalStateException("Sample is empty.");
        }
        List<AmtResult> all=Lists.newLinkedList();
        // Each root edge starts its own search from an empty result that carries the rule; the
        // branches are merged and filterResults trims them to resultsLimit.
        for (Edge edge : tree.getEdges(0).values()) {
            all = add(all, search(sample, edge, 0, 0, maxCost, new AmtResult(new HashSet(), 0, new EditOperation[]{}, rule)));
        }
        return AmtResult.filterResults(all, resultsLimit);
    }

    /**
     * Returns null when no branch from here consumed the whole sample.
     */
    private List<AmtResult> search(List<Integer> sample, Edge edge, int iEdge, int iSample, double maxCost,
                                   AmtResult orderPrefix) {
        List<AmtResult> results=null;
        while (true) {
            if (iSample >= sample.size()) {
                break;
            }
            if (iEdge < edge.size()) {
                if (MyFuncs.isEqual(sample.get(iSample), tree.getSource(edge.first_index + iEdge))) {//word equality
                    iSample++;
                    iEdge++;
                    orderPrefix = orderPrefix.add(EditOperation.NONE, noneCost);
                    continue;
                } else if (maxCost - orderPrefix.getCost() >= minCost) {//mismatch: try edit operations while the remaining cost allows
                    results=add(results,tryEditOperations(sample, edge, iEdge, iSample, maxCost, orderPrefix));
                }
                // On a mismatch this level stops either way, so any results come only from the
                // edit branches.
                break;
            }
            if (iSample < sample.size() && iEdge >= edge.size()) {
                Map<Integer, Edge> edges = tree.getEdges(edge.end_node);
                // At a leaf the rest of the sample can only be charged as insertions; if the
                // budget runs out first, iSample stays short and nothing is recorded.
                if (edges.isEmpty()) {
                    while (true) {
                        if ((orderPrefix.getCost() + insCost > maxCost) || iSample >= sample.size()) {
                            break;
                        }
                        orderPrefix = orderPrefix.add(EditOperation.INS, insCost);
                        iSample++;
                    }
                } else {
                    for (Edge ed : edges.values()) {
                        results=add(results,search(sample, ed, 0, iSample, maxCost, orderPrefix));
                    }
                }
                break;
            }
        }
        if (iSample == sample.size()) {//pattern was empty or pattern ended.
            // The end node's suffix positions give where the match sits in the source, and
            // threshold 0 keeps the result only if its probMultiplier is positive.
            Node endNode = tree.getNode(edge.end_node);
            orderPrefix.addPos(endNode.sufPositions);
            List<AmtResult> orders = Lists.newArrayList();
            orders.add(orderPrefix);
            results=add(results,filtProbability(0,orders));
        }
        return results;
    }
     
    /**
     * Null-tolerant merge that appends into dest in place, creating a LinkedList only when
     * something is added, so two nulls give null.
     */
    private List<AmtResult> add(List<AmtResult> dest,List<AmtResult> newResults){
      if (newResults != null) {
        if (dest == null) {
            dest=new LinkedList();
        }
        dest.addAll(newResults);
        return dest;
      }
      return dest;
    }
    
    private List<AmtResult> filtProbability(double threshold,Collection<AmtResult> list){
       List<AmtResult> results=Lists.newArrayList();
        for (AmtResult res: list){
            if (res.probMultiplier()>threshold){
                results.add(res);
            }
        }
        return results;
    }

    /**
     * Each edit whose cost fits the budget recurses with its own step: deletion skips a source
     * element, insertion a sample element, substitution one of each, transposition two of each.
     */
    private List<AmtResult> tryEditOperations(List<Integer> sample, Edge edge, int iEdge, int iSample, double maxCost,
            AmtResult orderPrefix) {
        
        List<AmtResult> results=null;
        // deletion
        if (orderPrefix.getCost() + delCost <= maxCost && edge.first_index + iEdge + 1 != getSource().size()) {
            // The first_index + iEdge + 1 check stops deletion, substitution and transposition at
            // the last source position.
            results=add(results,search(sample, edge, iEdge + 1, iSample, maxCost, orderPrefix.add(EditOperation.DEL, delCost)));
        }
        // insertion
        if (orderPrefix.getCost() + insCost <= maxCost) {
            results=add(results,search(sample, edge, iEdge, iSample + 1, maxCost,
                    orderPrefix.add(EditOperation.INS, insCost)));
        }

        // substitution
        if (orderPrefix.getCost() + subCost <= maxCost && edge.first_index + iEdge + 1 != getSource().size()) {
            results=add(results,search(sample, edge, iEdge + 1, iSample + 1, maxCost,
                    orderPrefix.add(EditOperation.SUB, subCost)));
        }

        // transposition
        if (orderPrefix.getCost() + transCost <= maxCost 
                && sample.size() > iSample + 1
                && MyFuncs.isEqual(sample.get(iSample + 1), tree.getSource(edge.first_index + iEdge))
                && edge.first_index + iEdge + 1 != getSource().size()) {

            // Transposition needs sample[iSample+1] to equal the current source element. If the
            // next source element lies on this edge it must equal sample[iSample], as with source
            // a b against sample b a, and both indices move by 2.
            if (edge.size() > iEdge + 1) {
                if (MyFuncs.isEqual(sample.get(iSample), tree.getSource(edge.first_index + iEdge + 1))) {
                    results=add(results,search(sample, edge, iEdge + 2, iSample + 2, maxCost,
                            orderPrefix.add(EditOperation.TRANS, transCost)));
                }
            } else {
                // When the current element ends the edge, the edge for the swapped partner is
                // looked up from the end node by sample[iSample], and the search resumes at its
                // index 1.
                Edge transEdge = tree.find(edge.end_node, sample.get(iSample));
                if (transEdge != null) {
                    results=add(results,search(sample, transEdge, 1, iSample + 2, maxCost,
                            orderPrefix.add(EditOperation.TRANS, transCost)));
                }
            }
        }
        return results;
    }

    /**
     * Unboxes the mapped cost, so an absent key throws NullPointerException.
     */
    private double getCost(EditOperation opType) {
        return costs.get(opType);
    }
}
