package modeling;

import NLP.Tokenizer;

import prirotra.Cognema;
import prirotra.Cognema_Interface;
import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.util.List;

import jalmeTec.GrammarQueries;
import jalmeTec.RuleCommons;
import jalmeTec.RuleInSyms;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import utils.Empty_Notifier;

/**
 * Test setup: a fresh schema with the LEM grammar дом -> крыша (0.5), крыша -> труба (0.4),
 * сад -> дерево (0.3), the area "быт" and the method "Метафора".
 */
public class SmallGrammar {

    public static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;
    public final ContentDBFunc cdb;
    public final PrirotraFactory factory;
    private final int area;
    private final int method;

    private SmallGrammar(ContentDBFunc cdb, int area, int method) throws Exception {
        this.cdb = cdb;
        this.area = area;
        this.method = method;
        this.factory = new PrirotraFactory(cdb);
    }

    public static SmallGrammar create() throws Exception {
        return create(Lists.newArrayList(
                new Symbol(1, "дом", false, LEM, 1), new Symbol(2, "крыша", false, LEM, 2),
                new Symbol(3, "труба", true, LEM, 3), new Symbol(4, "сад", false, LEM, 4),
                new Symbol(5, "дерево", true, LEM, 5)), Lists.newArrayList(
                new Connection(1, 1, 2, 5, 0.5), new Connection(2, 2, 3, 4, 0.4), new Connection(3, 4, 5, 3, 0.3)));
    }

    /**
     * A fresh schema with the given LEM symbols and association rules, the area "быт" and the
     * method "Метафора".
     */
    public static SmallGrammar create(List<Symbol_Interface> syms, List<Connection_Interface> conns) throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);

        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        gq.fillSymbols(syms, LEM);
        gq.saveRuleBeans(RuleInSyms.newInstances(LEM, conns, RuleCommons.Type.ASSOCIATION));
        Tokenizer.tokenizeRules(cdb, new Empty_Notifier(System.out));

        cdb.querySQL("INSERT INTO areas(name) VALUES(?) RETURNING key", "быт");
        cdb.next();
        int area = cdb.getKey();
        cdb.querySQL("INSERT INTO methods(name) VALUES(?) RETURNING key", "Метафора");
        cdb.next();
        return new SmallGrammar(cdb, area, cdb.getKey());
    }

    /**
     * A cognema of the area and method, not yet stored.
     */
    public Cognema cognema(String sign, String sense) {
        return new Cognema(-1, sign, sense, method, false, Lists.newArrayList(area), factory);
    }

    /**
     * Stores the cognemas tokenized by the LEM grammar.
     */
    public void storeTokenized(Cognema_Interface... cognemas) throws Exception {
        Empty_Notifier ni = new Empty_Notifier(System.out);
        factory.save(Tokenizer.tokenizeOnlyLem(Lists.newArrayList(cognemas), new GrammarQueries(cdb, LEM), cdb, ni), ni);
    }
}
