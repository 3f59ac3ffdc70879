/*
 * Symbol that also carries two sets of rule keys, one for its left rules and one for its right
 * rules.
 */
package jalmeTec;

import com.google.common.collect.Sets;

import java.util.Set;

public class Symbol_with_Rules extends Symbol implements Symbol_with_Rules_Inf {
    
    private Set<Integer> leftRules, rightRules;
    
    /**
     * Uses the three-argument Symbol constructor, so the given symbol's word and lemma type are
     * not kept: word becomes -1 and lemma type ALL. Both sets are copied.
     */
    public Symbol_with_Rules(Symbol_Interface symbol, Set<Integer> leftRules, Set<Integer> rightRules){
        super(symbol.getKey(), symbol.getName(), symbol.isTerm());
        this.leftRules = Sets.newHashSet(leftRules);
        this.rightRules = Sets.newHashSet(rightRules);
    }
    
    public Symbol_with_Rules(int key, String name, boolean term, Set<Integer> leftRules, Set<Integer> rightRules){
        super(key, name, term);
        this.leftRules = Sets.newHashSet(leftRules);
        this.rightRules = Sets.newHashSet(rightRules);
    }

    @Override
    public Set<Integer> getLeftRules() {
        return leftRules;
    }

    @Override
    public Set<Integer> getRightRules() {
        return rightRules;
    }
    
}
