/*
 * Holds a grammar rule as two lists of symbol keys and builds such rules in bulk from connections
 * of the associative net. Each connection becomes one rule whose left side is its stimulus symbols
 * and whose right side is its reaction symbols. The connection's key and probability, with the
 * given lemma type and rule type, go to the common base.
 */
package jalmeTec;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import ralraDex.Connection_Interface;

/**
 * A rule over symbol keys, as stored in pcsg_rules/pcsg_lrules.
 */
public class RuleInSyms extends RuleCommons {

    private final List<Integer> left, right;

    /**
     * One rule per connection: [stim] -> [reak], keyed by the connection with its probability.
     */
    public static List<RuleInSyms> newInstances(GrammarQueries.LemType lemType, Collection<Connection_Interface> cons, RuleCommons.Type type) {
        List<RuleInSyms> rules = Lists.newArrayListWithCapacity(cons.size());
        for (Connection_Interface con : cons) {
            // Both sides are copied into fresh lists rather than shared with the connection.
            rules.add(new RuleInSyms(con.getKey(), Lists.newArrayList(con.getStim()), Lists.newArrayList(con.getReak()), con.getProb(), lemType, type));
        }
        return rules;
    }

    RuleInSyms(int key, List<Integer> left, List<Integer> right, double prob, GrammarQueries.LemType lemType, RuleCommons.Type type) {
        super(key, prob, lemType, type);
        this.left = left;
        this.right = right;
    }

    public List<Integer> getLeftSyms() {
        return left;
    }

    public List<Integer> getRightSyms() {
        return right;
    }
}
