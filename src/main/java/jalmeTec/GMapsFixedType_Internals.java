/*
 * Caches one LemType's grammar symbols and rules, read through a single GrammarQueries. The rules
 * are read once into a map keyed by rule key. Two multimaps built from that map give, for each
 * symbol key, the keys of the rules that hold it on the left and on the right. Symbol beans are
 * joined with these indexes into Symbol_with_Rules models, either for all symbols or for
 * non-terminals only. Name-keyed multimaps group those models by name. Each cache stays null until
 * it is first requested, and clearMaps sets them all back to null so that the next call reloads.
 */
package jalmeTec;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import jalmeTec.GrammarQueries.LemType;
import jalmeTec.GrammarQueries.SymbolType;

public class GMapsFixedType_Internals {
    private GrammarQueries gQueries;
    /**
     * Fixed from gQueries at construction; clearMaps leaves it untouched.
     */
    protected final LemType lemType;
    private HashMultimap<String, Symbol_Interface> symInverse;
    private HashMultimap<String, Symbol_Interface> nontermInverse;
    private Map<Integer, Symbol_Interface> symBeans;
    private Map<Integer, Symbol_with_Rules_Inf> symMap;
    private Map<Integer, RuleInUnits> rulesMap;
    private Map<Integer, Symbol_with_Rules_Inf> nontermMap;
    private HashMultimap<Integer, Integer> rulesByLeft;
    private HashMultimap<Integer, Integer> rulesByRight;

    public GMapsFixedType_Internals(GrammarQueries gr) {
        gQueries = gr;
        lemType = gQueries.getType();
        // Every cache starts null, so each first getter call loads it through gQueries.
        clearMaps();
    }

    public final void clearMaps() {
        symBeans = null;
        symMap = null;
        rulesMap = null;
        nontermMap = null;
        rulesByLeft = null;
        rulesByRight = null;
        symInverse = null;
        nontermInverse = null;
    }

    public Map<Integer, Symbol_Interface> getSymBeans() {
        if (symBeans == null) {
            // Loaded once and reused until clearMaps runs.
            symBeans = gQueries.readSymBeans_db(null);
        }
        return symBeans;
    }

    public LemType getLemType() {
        return lemType;
    }

    public GrammarQueries getgQueries() {
        return gQueries;
    }

    public Map<Integer, Symbol_with_Rules_Inf> getSymMap() {
        return getSymMap(SymbolType.ALL);
    }

    public Map<Integer, Symbol_with_Rules_Inf> getSymMap(SymbolType symType) {
        // A cached map is returned at once; otherwise control falls through and builds a new one.
        if (symType == SymbolType.ALL) {
            if (symMap != null) {
                return symMap;
            }
        } else if (symType == SymbolType.NON_TERM) {
            if (nontermMap != null) {
                return nontermMap;
            }
        }
        Map<Integer, Symbol_with_Rules_Inf> newSymMap = Maps.newHashMap();
        Symbol_with_Rules_Inf symModel;
        if (symType == SymbolType.ALL) {
            // Both indexes are complete before the loop, so each symbol's rule-key sets reflect
            // every rule.
            if (rulesByLeft == null) {
                rulesByLeft = getRulesByLeft();
            }
            if (rulesByRight == null) {
                rulesByRight = getRulesByRight();
            }
            for (Symbol_Interface sym : getSymBeans().values()) {
                // For example, if rule 7 has left [3] and right [5, 3], symbol 3 gets left {7} and
                // right {7}, and symbol 5 gets left {} and right {7}. A symbol used by no rule
                // gets two empty sets, not null.
                symModel = new Symbol_with_Rules(sym, rulesByLeft.get(sym.getKey()), rulesByRight.get(sym.getKey()));
                newSymMap.put(symModel.getKey(), symModel);
            }
            // Cached only when filled, so other threads never see a partial map.
            symMap = newSymMap;
        } else if (symType == SymbolType.NON_TERM) {
            if (rulesByLeft == null) {
                rulesByLeft = getRulesByLeft();
            }
            if (rulesByRight == null) {
                rulesByRight = getRulesByRight();
            }
            for (Symbol_Interface sym : getSymBeans().values()) {
                // Terminals are skipped, so this map holds only the beans whose isTerm is false.
                if (!sym.isTerm()) {
                    symModel = new Symbol_with_Rules(sym, rulesByLeft.get(sym.getKey()), rulesByRight.get(sym.getKey()));
                    newSymMap.put(symModel.getKey(), symModel);
                }
            }
            nontermMap = newSymMap;
        } else {
            // Any SymbolType other than ALL and NON_TERM ends here.
            throw new IllegalStateException("LemType isn't supported.");
        }
        // This is the same object just stored in the matching cache field.
        return newSymMap;
    }

    public Map<Integer, RuleInUnits> getRules() {
        if (rulesMap == null) {
            Map<Integer, RuleInUnits> rules = Maps.newHashMap();
            for (RuleInUnits rule : gQueries.readRules(null)) {
                // If two rules share a key, HashMap.put keeps the one read later.
                rules.put(rule.getKey(), rule);
            }
            rulesMap = rules;
        }
        return rulesMap;
    }

    public HashMultimap<Integer, Integer> getRulesByLeft() {
        if (rulesByLeft == null) {
            HashMultimap<Integer, Integer> byRule = HashMultimap.create();
            for (RuleInUnits rule : getRules().values()) {
                for (Integer leftSym : rule.getLeftSyms()) {
                    // HashMultimap keeps a set per key, so a symbol repeated within one rule side
                    // adds only one entry; for example, rule 2 with left [4, 4] gives 4 → {2}.
                    byRule.put(leftSym, rule.getKey());
                }
            }
            rulesByLeft = byRule;
        }
        return rulesByLeft;
    }

    public HashMultimap<Integer, Integer> getRulesByRight() {
        if (rulesByRight == null) {
            HashMultimap<Integer, Integer> byRule = HashMultimap.create();
            for (RuleInUnits rule : getRules().values()) {
                for (Integer rightSym : rule.getRightSyms()) {
                    byRule.put(rightSym, rule.getKey());
                }
            }
            rulesByRight = byRule;
        }
        return rulesByRight;
    }

    public HashMultimap<String, Symbol_Interface> getSymMapInverse(SymbolType symType) {
        // When its field is null, the name index is rebuilt from the cached symbol map through
        // inverse.
        if (symType == SymbolType.ALL) {
            if (symInverse != null) {
                return symInverse;
            } else {
                return inverse(getSymMap(SymbolType.ALL).values());
            }
        } else if (symType == SymbolType.NON_TERM) {
            if (nontermInverse != null) {
                return nontermInverse;
            } else {
                return inverse(getSymMap(SymbolType.NON_TERM).values());
            }
        } else {
            throw new IllegalStateException("LemType isn't supported.");
        }
    }


    private HashMultimap<String, Symbol_Interface> inverse(Collection<Symbol_with_Rules_Inf> syms) {
        HashMultimap<String, Symbol_Interface> result = HashMultimap.create();
        for (Symbol_Interface sym : syms) {
            // Symbols that share a name are grouped; for example, keys 3 and 9 both named "NP"
            // give "NP" → {symbol 3, symbol 9}.
            result.put(sym.getName(), sym);
        }
        return result;
    }

}
