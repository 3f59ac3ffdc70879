package syletia;

import prirotra.Cognema_Interface;
import prirotra.ParamPrirotraFilter;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import environment.FoldersProvider;

import ir.CacheDB;

import java.io.File;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import jalmeTec.GrammarQueries;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import modeling.CommonStructures;
import modeling.SessionOptions;
import modeling.SmallGrammar;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import report.SessionContainer;

/**
 * Test data for the evaluation: a small LEM grammar where each of four sources reaches, through its
 * middle symbol, three of the four signs, its own sign most probably; fullCycle models the four
 * cognemas in a session.
 */
public class EvalData {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;

    public static ContentDBFunc create() throws Exception {
        String[] names = {"дом", "сад", "река", "лес", "стена", "почва", "берег", "поляна",
                "крыша", "дерево", "вода", "гриб"};
        List<Symbol_Interface> syms = Lists.newArrayList();
        for (int i = 0; i < names.length; i++) {
            syms.add(new Symbol(i + 1, names[i], i >= 8, LEM, i + 1));
        }
        // source i -> middle i (0.9); middle i -> target i (0.6), target i+1 (0.3), target i+2 (0.1)
        List<Connection_Interface> conns = Lists.newArrayList();
        double[] probs = {0.6, 0.3, 0.1};
        for (int i = 0; i < 4; i++) {
            conns.add(new Connection(conns.size() + 1, i + 1, i + 5, 9, 0.9));
            for (int j = 0; j < 3; j++) {
                conns.add(new Connection(conns.size() + 1, i + 5, (i + j) % 4 + 9, 1, probs[j]));
            }
        }
        SmallGrammar grammar = SmallGrammar.create(syms, conns);
        Cognema_Interface[] cognemas = new Cognema_Interface[4];
        for (int i = 0; i < 4; i++) {
            cognemas[i] = grammar.cognema(names[i + 8], names[i]);
        }
        grammar.storeTokenized(cognemas);
        return grammar.cdb;
    }

    /**
     * Models up to maxCount cognemas (-1: all) into a new session of the temp folder and evaluates
     * the model there.
     */
    public static boolean fullCycle(ContentDBFunc cdb, SessionContainer session, int maxCount) throws Exception {
        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forTest(cdb));
        ParamPrirotraFilter filter = new ParamPrirotraFilter.Builder().setMaxCount(maxCount).build();
        List<ModelingQuery> queries = ModelEvalCycle.composeQueries(new QueriesProvider(structs.getCognViews()),
                filter, null, structs);
        return ModelEvalCycle.fullCycle(queries, structs, SessionOptions.forUnknown_inRange(1, 2, null, false),
                session, filter.toString(), false, true);
    }

    /** The evaluation folders written into the session. */
    public static File[] evals(SessionContainer session) {
        return session.getSessionFolder().listFiles((d, n) -> n.startsWith("eval_"));
    }

    public static SessionContainer newSession() throws Exception {
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        return SessionContainer.createForNow(folders.getTempFolder());
    }
}
