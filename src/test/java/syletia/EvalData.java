package syletia;

import NLP.Tokenizer;

import prirotra.Cognema;
import prirotra.Cognema_Interface;
import prirotra.ParamPrirotraFilter;
import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import environment.FoldersProvider;

import ir.CacheDB;

import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import jalmeTec.GrammarQueries;
import jalmeTec.RuleCommons;
import jalmeTec.RuleInSyms;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import modeling.CommonStructures;
import modeling.SessionOptions;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import report.SessionContainer;

import utils.Empty_Notifier;

/**
 * Test data for the evaluation: a small LEM grammar where each of four sources reaches, through its
 * middle symbol, three of the four signs, its own sign most probably; fullCycle models the four
 * cognemas in a session.
 */
public class EvalData {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;

    public static ContentDBFunc create() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        String[] names = {"дом", "сад", "река", "лес", "стена", "почва", "берег", "поляна",
                "крыша", "дерево", "вода", "гриб"};
        List<Symbol_Interface> syms = Lists.newArrayList();
        for (int i = 0; i < names.length; i++) {
            syms.add(new Symbol(i + 1, names[i], i >= 8, LEM, i + 1));
        }
        gq.fillSymbols(syms, LEM);
        // source i -> middle i (0.9); middle i -> target i (0.6), target i+1 (0.3), target i+2 (0.1)
        List<Connection_Interface> conns = Lists.newArrayList();
        double[] probs = {0.6, 0.3, 0.1};
        for (int i = 0; i < 4; i++) {
            conns.add(new Connection(conns.size() + 1, i + 1, i + 5, 9, 0.9));
            for (int j = 0; j < 3; j++) {
                conns.add(new Connection(conns.size() + 1, i + 5, (i + j) % 4 + 9, 1, probs[j]));
            }
        }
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
        for (int i = 0; i < 4; i++) {
            cognemas.add(new Cognema(-1, names[i + 8], names[i], method, false, Lists.newArrayList(area), factory));
        }
        Empty_Notifier ni = new Empty_Notifier(System.out);
        factory.save(Tokenizer.tokenizeOnlyLem(cognemas, new GrammarQueries(cdb, LEM), cdb, ni), ni);
        return cdb;
    }

    /** Models all cognemas into a new session of the temp folder and evaluates the model there. */
    public static boolean fullCycle(ContentDBFunc cdb, SessionContainer session) throws Exception {
        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forTest(cdb));
        ParamPrirotraFilter filter = new ParamPrirotraFilter.Builder().build();
        List<ModelingQuery> queries = ModelEvalCycle.composeQueries(new QueriesProvider(structs.getCognViews()),
                filter, null, structs);
        return ModelEvalCycle.fullCycle(queries, structs, SessionOptions.forUnknown_inRange(1, 2, null, false),
                session, filter.toString(), false, true);
    }

    public static SessionContainer newSession() throws Exception {
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        return SessionContainer.createForNow(folders.getTempFolder());
    }
}
