package syletia;

import prirotra.Cognema_Interface;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;

import ir.CacheDB;
import ir.CacheEntity;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalmeTec.GrammarQueries;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import modeling.SmallGrammar;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import syletia.entity.AnnotatedText;
import syletia.entity.RankedSentence;
import syletia.entity.TF_IDF;

import static org.junit.jupiter.api.Assertions.*;

class IndexExperimentRunnerTest {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;
    private static final String[] SRC = {"дом", "сад", "стол", "окно", "печь", "двор"};
    private static final String[] NEAR = {"крыша", "дерево", "скатерть", "рама", "труба", "забор"};
    private static final String[] FAR = {"стена", "грядка", "ножка", "стекло", "дрова", "ворота"};

    /**
     * Grammar: each word of SRC leads to its NEAR word (0.6) and its FAR word (0.2). 24 cognemas
     * of "быт" with a sense of two SRC words and, in turn, the NEAR word of the first or the FAR
     * word of the second as the sign.
     */
    private static void fillDatabase() throws Exception {
        List<Symbol_Interface> syms = Lists.newArrayList();
        List<Connection_Interface> conns = Lists.newArrayList();
        for (int k = 0; k < SRC.length; k++) {
            syms.add(new Symbol(3 * k + 1, SRC[k], false, LEM, 3 * k + 1));
            syms.add(new Symbol(3 * k + 2, NEAR[k], true, LEM, 3 * k + 2));
            syms.add(new Symbol(3 * k + 3, FAR[k], true, LEM, 3 * k + 3));
            conns.add(new Connection(2 * k + 1, 3 * k + 1, 3 * k + 2, 6, 0.6));
            conns.add(new Connection(2 * k + 2, 3 * k + 1, 3 * k + 3, 2, 0.2));
        }
        SmallGrammar grammar = SmallGrammar.create(syms, conns);
        Cognema_Interface[] cognemas = new Cognema_Interface[24];
        for (int i = 0; i < 24; i++) {
            int a = i % 6, b = (a + 1 + i / 6) % 6;
            cognemas[i] = grammar.cognema(i % 2 == 0 ? NEAR[a] : FAR[b], SRC[a] + " " + SRC[b]);
        }
        grammar.storeTokenized(cognemas);
        grammar.cdb.closeConnection();
    }

    @Test
    void fullFlowWritesModelAndIndexThenIndexForSavedModel() throws Exception {
        fillDatabase();
        runBothModes();
    }

    /**
     * The program's cache holds the counts of the cognemas whose sense begins with дом, сад or
     * стол: some training and some search reports have statistics, others not.
     */
    @Test
    void cachedCountsOfSomeCognemasLeaveModelAndIndex() throws Exception {
        fillDatabase();
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        CacheDB cache = CacheDB.forBing(cdb);
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < SRC.length; b++) {
                List<String> sense = List.of(SRC[a], SRC[b]);
                cache.reportResult(new CacheEntity.ID(sense), 1000);
                for (int k = 0; k < SRC.length; k++) {
                    cache.reportResult(new CacheEntity.ID(sense, List.of(SRC[k])), 10 * k + 1);
                    cache.reportResult(new CacheEntity.ID(sense, List.of(NEAR[k])), 10 * k + 2);
                    cache.reportResult(new CacheEntity.ID(sense, List.of(FAR[k])), 10 * k + 3);
                }
            }
        }
        cdb.closeConnection();
        runBothModes();
    }

    /** дом is in two of the three sentences, крыша in one: крыша scores higher in "дом крыша". */
    @Test
    void annotationOverTheLimitKeepsTheHighestScoredUnits() {
        RankedSentence sentence = RankedSentence.createMock("дом крыша");
        TF_IDF<RankedSentence> tfIdf = TF_IDF.createFromCollection(
                Sets.newHashSet(sentence, RankedSentence.createMock("дом сад"), RankedSentence.createMock("стол")));
        AnnotatedText text = new AnnotatedText.Builder(tfIdf, 1).build(sentence);
        assertEquals(1, text.size());
        assertEquals("крыша", text.annotation.get(0).unit.getName());
    }

    private static void runBothModes() throws Exception {
        File model = new File("work/session_exp_model/life50model.csv");
        File index = new File("work/session_exp_search/index500life.obj");

        IndexExperimentRunner.main(new String[0]);
        assertTrue(model.isFile());
        assertTrue(new File("work/session_exp_search/indexDescription.txt").isFile());
        assertFalse(Index.read(index).getKeys().isEmpty());

        assertTrue(index.delete());
        IndexExperimentRunner.main(new String[]{"LOAD_MODEL_AND_INDEX"});
        assertFalse(Index.read(index).getKeys().isEmpty());
    }
}
