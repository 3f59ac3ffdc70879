/*
 * Builds cognitive rules from the tokenized prirotra and finds which of them can apply to a
 * sentence. The constructor creates the rules and an automaton dictionary over the grammar symbols
 * and those rules. It also makes a builder for the search automaton and an index from each
 * left-side unit key to the keys of the rules that contain it. getEntries builds an automaton for
 * the sentence and picks the rules indexed under its units. It then drops excluded keys and merges
 * the search results under one limit.
 */
package modeling;

import ComplexModel.PUnit;

import NLP.AmtDictionaryProposUnits;
import NLP.AmtResult;
import NLP.SuffixAmt;
import NLP.SuffixAmtUnits;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraViews;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import ir.CacheDB;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.annotation.NotThreadSafe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;
import jalmeTec.RuleInUnits;
import jalmeTec.Symbol_Interface;

/**
 * Создает на основе представленных правил и знаковых моделей дополнительные
 * правила, позволяющие объединить однокоренные слова.
 */
@NotThreadSafe
public class CognitiveRules {

    private GrammarQueries.LemType lemType;

    private Map<Integer, RuleInUnits> rules;

    /**
     * Построитель автомата для поиска когнитивных правил
     */
    private SuffixAmtUnits.Builder amtBuilder;

    /**
     * Maps a unit key to rule keys; a rule appears under each unit of its left side, and the
     * multimap keeps a repeated pair only once.
     */
    private Multimap<Integer, Integer> rulesByUnits;

    private static final Logger logger = LoggerFactory.getLogger(CognitiveRules.class);

    public RuleInUnits getRule(Integer key) {
        return rules.get(key);
    }

    /**
     * Uses the same equal edit costs and maximum cost of 2.0 as CommonStructures.create.
     */
    public static CognitiveRules createForEqualCost(GMapsFixedType lemMaps, PrirotraViews cognViews, CacheDB cache) {
        return new CognitiveRules(
                lemMaps.getSymBeans().values(),
                cognViews.getTokenized(GrammarQueries.LemType.LEM).values(),
                lemMaps.getgQueries(),
                SuffixAmt.equalCosts(),
                2.0);
    }

    /**
     * Rules come from the prirotra, and the automaton dictionary is built over both the grammar
     * symbols and those rules.
     */
    public CognitiveRules(Collection<Symbol_Interface> symBeans,
                          Collection<Cognema_Tokenized> prirotra,
                          GrammarQueries grQueries,
                          Map<SuffixAmt.EditOperation, Double> costs,
                          double maxCost) {

        lemType = grQueries.getType();
        rules = RuleInUnits.newCognInstances(prirotra);
        AmtDictionaryProposUnits dict = AmtDictionaryProposUnits.newInstance(symBeans, rules.values(), 
                lemType, grQueries.getSW());

        amtBuilder = new SuffixAmtUnits.Builder(dict, costs, maxCost);

        rulesByUnits = HashMultimap.create();

        for (RuleInUnits rule : rules.values()) {
            for (PUnit unit : rule.getLeft()) {
                rulesByUnits.put(unit.getKey(), rule.getKey());
            }
        }
    }

    /**
     * Выбирает наиболее подходящие для предложения когнитивные правила.
     * Оставляет только правила, основой которых является лексема, представленная в предложении.
     */
    private Collection<RuleInUnits> chooseRelevantRules(Collection<PUnit> src) {
        // A set, so a rule reached through several units of the sentence is searched only once.
        Set<Integer> filtredRules = Sets.newHashSet();

        for (PUnit unit : src) {
            Collection<Integer> addRules = rulesByUnits.get(unit.getKey());
            filtredRules.addAll(addRules);
        }

        Collection<RuleInUnits> res = Lists.newArrayList();

        for (Integer ruleKey : filtredRules) {
            res.add(rules.get(ruleKey));
        }

        return res;
    }

    /**
     * В рамках контрольной точки вернуть такой порожденный моделью результат,
     * который относится к результатам применения потенциально успешных правил
     * с начальным символом.
     */
    public List<AmtResult> getEntries(List<PUnit> source, int resultsLimit, Set<Integer> excludeRules) {
        SuffixAmtUnits amt;
        // Only the build on the shared builder runs under this object's lock; the search below
        // uses the automaton made for this call.
        synchronized (this) {
            amt = amtBuilder.build(source);
        }

        List<AmtResult> entries = Lists.newArrayList();
        for (RuleInUnits rule : chooseRelevantRules(source)) {

            // excludeRules must not be null, since contains is called on it for every relevant
            // rule.
            if (excludeRules.contains(rule.getKey())) {
                continue;
            }

            // Each rule is searched against its own left side with the same limit, and
            // filterResults then applies that limit to the merged list.
            List<AmtResult> results = amt.search(rule, rule.getLeft(), resultsLimit);
            entries.addAll(results);
        }

        return AmtResult.filterResults(entries, resultsLimit);
    }
}
