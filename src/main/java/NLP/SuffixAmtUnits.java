/*
 * Adapts SuffixAmt to PUnit sequences: the unit dictionary encodes source and sample as integers,
 * and results carry the given RuleInUnits. Instances come only from Builder, which constructs and
 * builds the tree together, so the tree is set before any search. Build and search are
 * synchronized on the instance.
 */
package NLP;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import jalmeTec.RuleInUnits;

/**
 * Search approximate suffix matches of units.
 */

public class SuffixAmtUnits extends SuffixAmt{

    private final AmtDictionaryProposUnits dict;

    private SuffixAmtUnits(AmtDictionaryProposUnits dict, Map<EditOperation, Double> costs, double maxCost) {
        super(dict, costs, maxCost);
        this.dict=dict;
    }
    
    public List<PUnit> getSourceUnits(){
      List<PUnit> units=Lists.newArrayList();
      List<Integer> src=getSource();
      // Maps each source integer back to its PUnit through dict.map, stopping one short so the
      // final source element is left out.
      for (int i=0; i<src.size()-1;i++){
        units.add(dict.map.get(src.get(i)));
      }
        return units;
    }
    

    public synchronized void build(List<PUnit> source) {
        super.buildTree(dict.getSource(source));
    }


    public synchronized List<AmtResult> search(RuleInUnits rule, List<PUnit> sample, int resultsLimit) {
        return super.treeSearch(rule, dict.getPattern(sample), resultsLimit);
    }
    
    public static class Builder{
      private final AmtDictionaryProposUnits dict;
      private final Map<EditOperation, Double> costs;
      private final double maxCost;
      public Builder(@NotNull AmtDictionaryProposUnits dict, @NotNull Map<EditOperation, Double> costs, @NotNull double maxCost){
        this.dict=dict;
        this.costs=costs;
        this.maxCost=maxCost;
      }
      
      public SuffixAmtUnits build(List<PUnit> source){
        SuffixAmtUnits amt=new SuffixAmtUnits(dict, costs, maxCost);
        amt.build(source);
        return amt;
      }
      
    }

}
