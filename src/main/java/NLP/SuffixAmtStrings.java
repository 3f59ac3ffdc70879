/*
 * Adapts SuffixAmt to strings: the string dictionary turns the source string into the tree's
 * integer sequence and each sample into an integer pattern, and searches pass no rule.
 */
package NLP;

import java.util.List;
import java.util.Map;

public class SuffixAmtStrings extends SuffixAmt {

    private final AmtDictionaryStrings dict;

    public SuffixAmtStrings(AmtDictionaryStrings dict, Map<EditOperation, Double> costs, double maxCost) {
        super(dict, costs, maxCost);
        this.dict=dict;
    }

    /**
     * Builds the search tree over the given source string.
     */
    public void setSource(String source) {
        super.buildTree(dict.getSource(source));
    }

    public List<AmtResult> search(String sample, int resultsLimit) {
        return super.treeSearch(null, dict.getPattern(sample),resultsLimit);
    }
   
}
