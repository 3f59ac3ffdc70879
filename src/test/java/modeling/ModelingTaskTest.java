package modeling;

import ComplexModel.PUnit;

import NLP.Tokenizer;

import prirotra.Cognema;
import prirotra.Cognema_Interface;
import prirotra.Cognema_Tokenized;
import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import environment.FoldersProvider;

import ir.CacheDB;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Element;

import jalmeTec.GrammarQueries;
import jalmeTec.RuleCommons;
import jalmeTec.RuleInSyms;
import jalmeTec.Sentence;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;

import ralraDex.Connection;
import ralraDex.Connection_Interface;

import report.SessionContainer;
import report.XMLReportManager;

import syletia.ModelingQuery;

import utils.Empty_Notifier;

import static org.junit.jupiter.api.Assertions.*;

class ModelingTaskTest {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;

    /**
     * Grammar: дом -> крыша (0.5), крыша -> труба (0.4), сад -> дерево (0.3). The cognema "труба"
     * with the sense "дом сад" reaches "труба" in two steps, from the first source position only.
     */
    @Test
    void unknownSessionReportsSignWithUsage() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);

        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        List<Symbol_Interface> syms = Lists.newArrayList(
                new Symbol(1, "дом", false, LEM, 1), new Symbol(2, "крыша", false, LEM, 2),
                new Symbol(3, "труба", true, LEM, 3), new Symbol(4, "сад", false, LEM, 4),
                new Symbol(5, "дерево", true, LEM, 5));
        gq.fillSymbols(syms, LEM);
        List<Connection_Interface> conns = Lists.newArrayList(
                new Connection(1, 1, 2, 5, 0.5), new Connection(2, 2, 3, 4, 0.4), new Connection(3, 4, 5, 3, 0.3));
        gq.saveRuleBeans(RuleInSyms.newInstances(LEM, conns, RuleCommons.Type.ASSOCIATION));
        Tokenizer.tokenizeRules(cdb, new Empty_Notifier(System.out));

        cdb.querySQL("INSERT INTO areas(name) VALUES(?) RETURNING key", "быт");
        cdb.next();
        int area = cdb.getKey();
        cdb.querySQL("INSERT INTO methods(name) VALUES(?) RETURNING key", "Метафора");
        cdb.next();
        int method = cdb.getKey();
        PrirotraFactory factory = new PrirotraFactory(cdb);
        List<Cognema_Interface> cognemas = Lists.newArrayList(
                new Cognema(-1, "труба", "дом сад", method, false, Lists.newArrayList(area), factory));
        Empty_Notifier ni = new Empty_Notifier(System.out);
        factory.save(Tokenizer.tokenizeOnlyLem(cognemas, new GrammarQueries(cdb, LEM), cdb, ni), ni);

        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forTest(cdb));
        List<ModelingQuery> queries = ModelingQuery.create(structs.getCognViews().getTokenized(LEM).values(),
                null, structs.getCognViews());
        assertEquals(1, queries.size());
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        SessionContainer session = SessionContainer.createForNow(folders.getTempFolder());
        try {
            ModelingTaskExecutor executor = ModelingTaskExecutor.createRunning(
                    SessionOptions.forUnknown_inRange(1, 2, null, false), structs, session, queries, 1);
            while (executor.notProcessed() > 0) {
                Thread.sleep(100);
            }
            executor.shutdown();

            assertEquals(ModelingTask.TaskStatus.DONE, queries.get(0).getStatus());
            File file = new File(session.getSessionFolder(),
                    XMLReportManager.queryFilename(queries.get(0).getCognema().getKey(), "труба", "дом сад"));
            assertTrue(file.isFile(), file.toString());
            // the unit marked as the sign, read from the XML as written
            Element sign = (Element) XPathFactory.newInstance().newXPath().evaluate("//report.RUnit[suit='true']",
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), XPathConstants.NODE);
            assertNotNull(sign);
            assertEquals("труба", sign.getElementsByTagName("name").item(0).getTextContent());
            assertEquals("1", sign.getElementsByTagName("absUsage").item(0).getTextContent());
            assertEquals("2", sign.getElementsByTagName("srcSize").item(0).getTextContent());
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    @Test
    void historyMarksConsumedSourcePositions() {
        List<PUnit> src = Lists.newArrayList(new PUnit(1, "a"), new PUnit(2, "b"), new PUnit(3, "c"), new PUnit(4, "d"));
        Sentence first = new Sentence(src).applyRule(1, 1, Lists.newArrayList(new PUnit(5, "e"), new PUnit(6, "f")));
        // e f come from b; the second rule takes f and c, so b and c are consumed, a and d are not
        Sentence second = first.applyRule(2, 2, Lists.newArrayList(new PUnit(7, "g")));

        assertEquals(Lists.newArrayList(false, true, false, false), first.getHistory().getSrcUsage());
        assertEquals(Lists.newArrayList(false, true, true, false), second.getHistory().getSrcUsage());
    }
}
