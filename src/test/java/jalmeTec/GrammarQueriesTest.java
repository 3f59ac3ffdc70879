/*
 * Checks one round trip through the grammar store on a fresh test schema: symbols and association
 * rules are saved, a stop word is inserted, rules are tokenized into units, and GMaps reads
 * everything back. The connection is closed in finally whether or not the assertions pass.
 */
package jalmeTec;

import ComplexModel.PUnit;

import NLP.Tokenizer;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import utils.Empty_Notifier;

import static org.junit.jupiter.api.Assertions.*;

class GrammarQueriesTest {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;

    /**
     * PCSG_FILL writes дом -> крыша (0.75) and дом -> и (0.25); TOKENIZE_RULES turns them into
     * units; GMaps reads the grammar back.
     */
    @Test
    void filledGrammarReadsBackThroughGMaps() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
        try {
            GrammarQueries gq = new GrammarQueries(cdb, LEM);
            // The boolean marks terminals: only "дом" is non-terminal, which is why the NON_TERM
            // lookup below finds "дом" and returns nothing for "крыша".
            List<Symbol_Interface> syms = Lists.newArrayList(new Symbol(1, "дом", false, LEM, 1),
                    new Symbol(2, "крыша", true, LEM, 2), new Symbol(3, "и", true, LEM, 3));
            gq.fillSymbols(syms, LEM);
            // Rules 10 and 11 both have left symbol 1, so getRulesByLeft().get(1) below must be
            // exactly {10, 11}.
            List<Connection_Interface> conns = Lists.newArrayList(new Connection(10, 1, 2, 3, 0.75),
                    new Connection(11, 1, 3, 1, 0.25));
            gq.saveRuleBeans(RuleInSyms.newInstances(LEM, conns, RuleCommons.Type.ASSOCIATION));
            // Inserted before tokenizeRules runs, so the unit built for "и" (symbol 3) in rule 11
            // can carry the stop-word mark that the isSW assertion expects.
            cdb.querySQL("INSERT INTO stop_words(name, lsym) VALUES(?, ?) RETURNING key", "и", 3);
            Tokenizer.tokenizeRules(cdb, new Empty_Notifier(System.out));

            GMaps gMaps = GMaps.getInstance(cdb);
            GMapsFixedType lem = gMaps.map(LEM);
            Set<Symbol_Interface> dom = gMaps.getSyms(LEM, GrammarQueries.SymbolType.NON_TERM, "дом");
            assertEquals(1, dom.size());
            assertEquals(1, dom.iterator().next().getKey());
            assertTrue(gMaps.getSyms(LEM, GrammarQueries.SymbolType.NON_TERM, "крыша").isEmpty());
            assertEquals(ImmutableSet.of(10, 11), lem.getRulesByLeft().get(1));
            // Only symbol 3 has a stop_words row, so symbol 2 ("крыша") must not count as a stop
            // word.
            assertTrue(lem.checkPGIntegrity());
            assertTrue(lem.isStopWord(LEM, 3));
            assertFalse(lem.isStopWord(LEM, 2));

            // Rule 11 is дом -> и with probability 0.25; its units keep each symbol's key, name
            // and terminal flag.
            RuleInUnits rule = lem.getRules().get(11);
            assertEquals(0.25, rule.getProb());
            assertEquals(Lists.newArrayList(new PUnit(LEM, 1, "дом", false)), rule.getLeft());
            assertEquals(Lists.newArrayList(new PUnit(LEM, 3, "и", true)), rule.getRight());
            assertTrue(rule.getRight().get(0).isSW());
        } finally {
            cdb.closeConnection();
        }
    }
}
