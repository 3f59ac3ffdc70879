package modeling;

import ComplexModel.AnyAreaFilter;
import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import decision.Sample;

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
import jalmeTec.PosTrans;
import jalmeTec.RuleInUnits;
import jalmeTec.Sentence;
import jalmeTec.Symbol;

import ralraDex.Connection;

import report.ReportWithStats;
import report.SessionContainer;
import report.XMLReportManager;

import syletia.ModelEvalCycle;
import syletia.ModelingQuery;

import utils.MyFuncs;

import static org.junit.jupiter.api.Assertions.*;

class ModelingTaskTest {

    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;

    /**
     * Grammar: дом -> крыша (0.5), крыша -> труба (0.4), сад -> дерево (0.3). The cognema "труба"
     * with the sense "дом сад" reaches "труба" in two steps, from the first source position only.
     */
    @Test
    void unknownSessionReportsSignWithUsage() throws Exception {
        SmallGrammar grammar = SmallGrammar.create();
        ContentDBFunc cdb = grammar.cdb;
        grammar.storeTokenized(grammar.cognema("труба", "дом сад"));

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

    /**
     * "в" and "и" are not in the grammar, so the cognemas hold them as units without a symbol. Each
     * is modeled with the cognitive rule of the other, whose sign brings such units.
     */
    @Test
    void wordsWithoutSymbolAreModeledWithCognitiveRules() throws Exception {
        SmallGrammar grammar = SmallGrammar.create();
        ContentDBFunc cdb = grammar.cdb;
        grammar.storeTokenized(grammar.cognema("дерево и труба", "дом в сад"), grammar.cognema("в дерево и", "дом в сад"));

        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forTest(cdb));
        List<ModelingQuery> queries = ModelingQuery.create(structs.getCognViews().getTokenized(LEM).values(),
                null, structs.getCognViews());
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        SessionContainer session = SessionContainer.createForNow(folders.getTempFolder());
        try {
            List<ReportWithStats> reports = ModelEvalCycle.preprocessQueriesByModeler(queries,
                    SessionOptions.forUnknown_inRange(1, 2, null, true), structs, session, false, "");
            assertEquals(ModelingTask.TaskStatus.DONE, queries.get(0).getStatus());
            assertEquals(ModelingTask.TaskStatus.DONE, queries.get(1).getStatus());
            assertEquals(2, reports.size());
            assertFalse(Sample.createAsIs(reports).isEmpty());
            // the symbols of the sense "дом в сад", without the "в" that has none
            assertEquals(Lists.newArrayList(1, 4), PUnit.toSyms(queries.get(0).getCognema().getSenseUnits(LEM)));
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    /**
     * Grammar: дом -> крыша and дом -> сад of equal weight (0.5), крыша -> труба and сад -> дерево
     * (0.4). The search for a known sign searches both branches, so each cognema's derivation
     * leads to its sign.
     */
    @Test
    void rulesOfEqualWeightAreAllExpanded() throws Exception {
        SmallGrammar grammar = SmallGrammar.create(Lists.newArrayList(
                new Symbol(1, "дом", false, LEM, 1), new Symbol(2, "крыша", false, LEM, 2),
                new Symbol(3, "труба", true, LEM, 3), new Symbol(4, "сад", false, LEM, 4),
                new Symbol(5, "дерево", true, LEM, 5)), Lists.newArrayList(
                new Connection(1, 1, 2, 5, 0.5), new Connection(2, 1, 4, 5, 0.5),
                new Connection(3, 2, 3, 4, 0.4), new Connection(4, 4, 5, 4, 0.4)));
        ContentDBFunc cdb = grammar.cdb;
        grammar.storeTokenized(grammar.cognema("труба", "дом"), grammar.cognema("дерево", "дом"));
        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forTest(cdb));
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        SessionContainer session = SessionContainer.createForNow(folders.getTempFolder());
        try {
            List<ModelingQuery> queries = ModelingQuery.create(structs.getCognViews().getTokenized(LEM).values(),
                    null, structs.getCognViews());
            ModelEvalCycle.preprocessQueriesByModeler(queries, SessionOptions.forNearestBetween(1, 2, null, false),
                    structs, session, false, "");
            for (ModelingQuery query : queries) {
                List<String> ends = Lists.newArrayList();
                for (ExecTrans exec : query.getDerivation().getDeriv().get(2)) {
                    ends.add(exec.getChild().getShortName());
                }
                assertTrue(ends.contains(query.getCognema().getSign()), ends.toString());
            }
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    /**
     * A point equals an equal point whichever of them was hashed; a reached unit keeps the hash of
     * an equal unit when it gains a parent.
     */
    @Test
    void equalPointsAndReachedUnitsHashAlike() {
        List<PUnit> units = Lists.newArrayList(new PUnit(1, "дом"), new PUnit(2, "крыша"));
        CPoint hashed = CPoint.blank(new Sentence(units));
        hashed.hashCode();
        assertEquals(hashed, CPoint.blank(new Sentence(Lists.newArrayList(units))));
        assertEquals(CPoint.blank(new Sentence(Lists.newArrayList(units))), hashed);

        ReachedUnit unit = new ReachedUnit(units.get(1));
        ReachedUnit withParent = new ReachedUnit(units.get(1));
        withParent.addParent(ExecTrans.root(PosTrans.assoc(RuleInUnits.newAssoc(1, units.subList(0, 1),
                units.subList(1, 2), 0.5, LEM), 0, 0, hashed), 0.5, 1, hashed), 0);
        assertEquals(unit, withParent);
        assertEquals(unit.hashCode(), withParent.hashCode());
    }

    /**
     * Of the units reached with 0.2 (сад), 0.5 (крыша) and 0.1 (труба), the two most probable
     * stay.
     */
    @Test
    void limitResultsKeepsTheMostProbableUnits() {
        CPoint root = CPoint.blank(new Sentence(Lists.newArrayList(new PUnit(1, "дом"))));
        ReachedUnits reached = new ReachedUnits(root.getUnits(), Sets.<Integer>newHashSet());
        double[] probs = {0.2, 0.5, 0.1};
        String[] names = {"сад", "крыша", "труба"};
        for (int i = 0; i < probs.length; i++) {
            List<PUnit> right = Lists.newArrayList(new PUnit(i + 2, names[i]));
            reached.add(ExecTrans.root(PosTrans.assoc(RuleInUnits.newAssoc(i + 1, root.getUnits(), right, probs[i],
                    LEM), 0, 0, CPoint.blank(new Sentence(right))), probs[i], 1, root), new AnyAreaFilter());
        }
        reached.limitResults(2);
        assertEquals(2, reached.size());
        assertNotNull(reached.getUnit(2));
        assertNotNull(reached.getUnit(3));
    }

    /**
     * Nodes added at the end and at the front make the text of the path with the normalized
     * frequencies of its transitions.
     */
    @Test
    void fullPathComposesItsText() {
        PathFull path = new PathFull();
        path.addLastNode(1, "дом", -1, 1.0);
        path.addLastNode(2, "крыша", 5, 0.5);
        path.addFirstNode(3, "сад", 3, 0.25);
        assertEquals("сад -> " + MyFuncs.doubleToString(0.25, 3) + " -> дом -> "
                + MyFuncs.doubleToString(0.5, 3) + " -> крыша", path.toString());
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
