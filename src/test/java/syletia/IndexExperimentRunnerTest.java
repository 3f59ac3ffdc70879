package syletia;

import NLP.Tokenizer;

import prirotra.Cognema;
import prirotra.Cognema_Interface;
import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalmeTec.GrammarQueries;
import jalmeTec.RuleCommons;
import jalmeTec.RuleInSyms;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import utils.Empty_Notifier;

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
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        List<Symbol_Interface> syms = Lists.newArrayList();
        List<Connection_Interface> conns = Lists.newArrayList();
        for (int k = 0; k < SRC.length; k++) {
            syms.add(new Symbol(3 * k + 1, SRC[k], false, LEM, 3 * k + 1));
            syms.add(new Symbol(3 * k + 2, NEAR[k], true, LEM, 3 * k + 2));
            syms.add(new Symbol(3 * k + 3, FAR[k], true, LEM, 3 * k + 3));
            conns.add(new Connection(2 * k + 1, 3 * k + 1, 3 * k + 2, 6, 0.6));
            conns.add(new Connection(2 * k + 2, 3 * k + 1, 3 * k + 3, 2, 0.2));
        }
        gq.fillSymbols(syms, LEM);
        gq.saveRuleBeans(RuleInSyms.newInstances(LEM, conns, RuleCommons.Type.ASSOCIATION));
        Tokenizer.tokenizeRules(cdb, new Empty_Notifier(System.out));

        cdb.querySQL("INSERT INTO areas(name) VALUES(?) RETURNING key", "быт");
        cdb.next();
        int area = cdb.getKey();
        cdb.querySQL("INSERT INTO methods(name) VALUES(?) RETURNING key", "Метафора");
        cdb.next();
        int method = cdb.getKey();
        PrirotraFactory factory = new PrirotraFactory(cdb);
        List<Cognema_Interface> cognemas = Lists.newArrayList();
        for (int i = 0; i < 24; i++) {
            int a = i % 6, b = (a + 1 + i / 6) % 6;
            cognemas.add(new Cognema(-1, i % 2 == 0 ? NEAR[a] : FAR[b], SRC[a] + " " + SRC[b], method, false,
                    Lists.newArrayList(area), factory));
        }
        Empty_Notifier ni = new Empty_Notifier(System.out);
        factory.save(Tokenizer.tokenizeOnlyLem(cognemas, new GrammarQueries(cdb, LEM), cdb, ni), ni);
        cdb.closeConnection();
    }

    @Test
    void fullFlowWritesModelAndIndexThenIndexForSavedModel() throws Exception {
        fillDatabase();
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
