package jalmeTec;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries.LemType;
import jalmeTec.GrammarQueries.SymbolType;

public class GMapsFixedType extends GMapsFixedType_Internals {
    private static final Logger logger = LoggerFactory.getLogger(GMapsFixedType.class);

    public GMapsFixedType(GrammarQueries gQueries) {
        super(gQueries);
    }

    /**
     * The lemType argument is passed on as given; it is not checked against this map's own type.
     */
    public boolean isStopWord(LemType lemType, Integer sym) {
        return getgQueries().getSW().isStopWord(lemType, sym);
    }

    /**
     * An unknown key yields an empty string, not null.
     */
    public String getSymName(int symKey) {
        String symName = "";
        if (getSymMap(SymbolType.ALL).containsKey(symKey)) {
            symName = getSymMap().get(symKey).getName();
        }
        return symName;
    }

    /**
     * Reads the rule beans and loads the full symbol map if it is not cached. Returns false at the
     * first rule side naming a symbol absent from the symbol map, so later broken links are not
     * logged, and false when a symbol is used by no rule.
     */
    public boolean checkPGIntegrity() {
        boolean res = true;
        Set<Integer> symsInRules = Sets.newHashSet();
        Map<Integer, Symbol_with_Rules_Inf> syms = getSymMap(SymbolType.ALL);
        for (RuleInSyms rule : getgQueries().readRuleBeans()) {
            List<Integer> left = rule.getLeftSyms();
            List<Integer> right = rule.getRightSyms();
            for (int sym : left) {
                if (!syms.containsKey(sym)) {
                    logger.error("Broken link in rule's left-part {} [linked symbol{}]", rule, sym);
                    return false;
                }
                symsInRules.add(sym);
            }
            for (int sym : right) {
                if (!syms.containsKey(sym)) {
                    logger.error("Broken link in rule's right-part {} [linked symbol{}]", rule, sym);
                    return false;
                }
                symsInRules.add(sym);
            }
        }
        if (!symsInRules.containsAll(syms.keySet())) {
            logger.warn("Some symbols aren't in use by rules.");
            return false;
        }
        return res;
    }
}
