/*
 * Represents a rewrite rule between two sequences of PUnit, a left side and a right side, on top
 * of the key, probability, lemma type and rule type held by RuleCommons. Static factories fix the
 * rule type. newInstances builds one rule per Cognema_Tokenized, with its sense units on the left
 * and its sign units on the right. Symbol lists and name strings are computed from the two sides
 * on first use and cached in transient fields, so they are rebuilt after deserialization.
 */
package jalmeTec;

import ComplexModel.PUnit;

import prirotra.Cognema_Tokenized;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dbPackage.DatabaseFunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import utils.MyFuncs;

public class RuleInUnits extends RuleCommons implements Serializable {

    /**
     * Both sides are private copies made in the constructor; final fixes the references but not
     * the contents, which getLeft and getRight hand out directly.
     */
    private final List<PUnit> left, right;
    
    /**
     * Cache for getLeftNames; an empty string counts as not yet computed, so a side whose joined
     * names are empty is recomputed on every call.
     */
    private transient volatile String leftNames = "";
    private transient volatile String rightNames = "";
    /**
     * Symbol caches filled on first use by getLeftSyms and getRightSyms; they are not refreshed if
     * the lists returned by getLeft or getRight are changed afterwards.
     */
    private transient List<Integer> leftSyms, rightSyms;
    
    public List<Integer> getLeftSyms(){
        if(leftSyms == null) leftSyms = PUnit.toSyms(left);
        return leftSyms;
    }
    
    public List<Integer> getRightSyms(){
        if(rightSyms == null) rightSyms = PUnit.toSyms(right);
        return rightSyms;
    }
    
    public static Map<Integer, RuleInUnits> newAssocInstances(Collection<Cognema_Tokenized> prirotra){
        return newInstances(prirotra, GrammarQueries.LemType.LEM, RuleCommons.Type.ASSOCIATION);
    }
    
    public static Map<Integer, RuleInUnits> newCognInstances(Collection<Cognema_Tokenized> prirotra){
        return newInstances(prirotra, GrammarQueries.LemType.LEM, RuleCommons.Type.COGN_FOLDING);
    }
    
    /**
     * Every rule built here gets probability 1. Rules are keyed by the Cognema key, so when two
     * inputs share a key only the later one stays in the map.
     */
    private static Map<Integer, RuleInUnits> newInstances(Collection<Cognema_Tokenized> prirotra, GrammarQueries.LemType lemType, RuleCommons.Type type){
        Map<Integer, RuleInUnits> rules = Maps.newHashMap();
        for(Cognema_Tokenized cogn: prirotra){
            RuleInUnits rule = new RuleInUnits(cogn.getKey(), cogn.getSenseUnits(lemType), cogn.getSignUnits(lemType), 1, lemType, type);
            rules.put(rule.getKey(), rule);
        }
        return rules;
    }
    
    public static RuleInUnits newAssoc(int key, List<PUnit> left, List<PUnit> right, double prob, GrammarQueries.LemType lemType){
        return new RuleInUnits(key, left, right, prob, lemType, RuleCommons.Type.ASSOCIATION);
    }
    
    public static RuleInUnits newCogn(int key, List<PUnit> left, List<PUnit> right, double prob, GrammarQueries.LemType lemType){
        return new RuleInUnits(key, left, right, prob, lemType, RuleCommons.Type.COGN_FOLDING);
    }
    
    /**
     * Placeholder rule with key -1, empty sides, probability 0, lemma type ALL and type NONE.
     */
    public static RuleInUnits blank(){
        return new RuleInUnits(-1, new ArrayList<>(), new ArrayList<>(), 0, GrammarQueries.LemType.ALL, RuleCommons.Type.NONE);
    }
    
    /**
     * A null side becomes an empty list; any other list is copied, so later changes by the caller
     * do not reach the rule.
     */
    private RuleInUnits(int key, List<PUnit> left, List<PUnit> right, double prob, GrammarQueries.LemType lemType, RuleCommons.Type type) {
        super(key, prob, lemType, type);
        if(left == null) this.left = Lists.newArrayList();
        else this.left = Lists.newArrayList(left);
        if(right == null) this.right = Lists.newArrayList();
        else this.right = Lists.newArrayList(right);
    }
    
    public List<PUnit> getLeft(){
        return this.left;
    }
    
    public List<PUnit> getRight(){
        return this.right;
    }
    
    public String getLeftNames(){
        if(leftNames == null || leftNames.isEmpty()) leftNames = PUnit.concateNames(left, " ");
        return leftNames;
    }
    
    public String getRightNames(){
        if(rightNames == null || rightNames.isEmpty()) rightNames = PUnit.concateNames(right, " ");
        return rightNames;
    }
    
    public String getLeftEncoded(){
        return DatabaseFunc.encode(left);
    }
    
    public String getRightEncoded(){
        return DatabaseFunc.encode(right);
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Produces the type, a semicolon, the RuleCommons text, then the encoded left side, "->"
        // and the encoded right side.
        sb.append(this.getType()).append(";").append(super.toString()).append(this.getLeftEncoded()).append("->").append(this.getRightEncoded());
        return sb.toString();
    }
    
    /**
     * Association rules render as "left -[short prob]> right" and cognema-folding rules as "left
     * -[short prob]-> right", the probability passed through MyFuncs.doubleToString with 3; any
     * other type, such as NONE from blank(), yields an empty string.
     */
    public String getDesc(){
        StringBuilder desc = new StringBuilder();
        if(this.getType() == RuleCommons.Type.ASSOCIATION) desc.append(this.getLeftNames()).append(" -[").append(this.getType().getShort()).append(" ").append(MyFuncs.doubleToString(this.getProb(), 3)).append("]> ").append(this.getRightNames());
        else if(this.getType() == RuleCommons.Type.COGN_FOLDING) desc.append(this.getLeftNames()).append(" -[").append(this.getType().getShort()).append(" ").append(MyFuncs.doubleToString(this.getProb(), 3)).append("]-> ").append(this.getRightNames());
        return desc.toString();
    }

}
