/*
 * Runs each ImportThread step that builds on the lemmatized net (PCSG_FILL, SYN, STOP_WORDS,
 * TOKENIZE_RULES, TOKENIZE_PRIROTRA and COMPLEX_DISTRIBUTE_AREAS) against a tiny net written into
 * a fresh test database before each test. Every test runs PCSG_FILL first, and later steps or
 * queries work on the symbols and rules it writes. Each step is built with the GMaps instance of
 * the test's own connection, so the maps read after a step belong to that same connection. Input
 * files are written in windows-1251 into a per-test temporary folder, and the connection is closed
 * after each test.
 */
package importPackage;

import ComplexModel.PUnit;

import dbPackage.ContentDBFunc;
import dbPackage.ContentDBFuncTest;

import environment.FolderSettings;
import environment.FoldersProvider;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import jalmeTec.GMaps;
import jalmeTec.GrammarQueries;
import jalmeTec.RuleInSyms;
import jalmeTec.RuleInUnits;

import utils.BaseThread;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Lemmatized net: дом -> крыша (0.75), дом -> и (0.25); the word form "дома" belongs to "дом".
 */
class ImportIIIThreadTest {

    /**
     * Lemmatized mode, used for the queries, for the maps and for the step of the
     * area-distribution test that is expected to fail.
     */
    private static final GrammarQueries.LemType LEM = GrammarQueries.LemType.LEM;
    /**
     * Folder settings from the Spring bean "workFolderSettings"; the area-distribution test reads
     * its CSV output from their temp folder.
     */
    private final FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext(
            "resources/SpringModules.xml").getBean("workFolderSettings");
    /**
     * Replaced before each test and closed after it, so no test sees another test's connection.
     */
    private ContentDBFunc cdb;
    @TempDir
    File tmp;

    @BeforeEach
    void lemmatizedData() throws Exception {
        // The flag true passed to both existence checks is the same one the other import tests
        // pass for a new test schema.
        cdb = ContentDBFunc.createForTest();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
        // Rows are "key;name;label" with an empty label, giving lemma keys 1 дом, 2 крыша and 3 и,
        // which the assertions below use directly.
        cdb.writeViaFile("norm_lemms(key, name, label)", new StringBuilder("1;дом;\n2;крыша;\n3;и;"));
        // Word form 2 "дома" points to lemma 1, so a file or figure that names "дома" resolves to
        // the symbol of "дом".
        cdb.writeViaFile("norm_wf(key, lemma, name)", new StringBuilder("1;1;дом\n2;1;дома\n3;2;крыша\n4;3;и"));
        cdb.createTable("norm_lconns");
        // Both connections start at дом: their raw frequencies 3 and 1 give the shares 3/4 = 0.75
        // and 1/4 = 0.25.
        cdb.writeViaFile("norm_lconns(key, stim, reak, freq, norm_freq)", new StringBuilder("1;1;2;3;0.75\n2;1;3;1;0.25"));
    }

    @AfterEach
    void close() {
        cdb.closeConnection();
    }

    /**
     * join waits until the step has finished, so every assertion after run() sees the step's final
     * database state, and any status other than DONE fails the test.
     */
    private void run(ImportThread.Builder builder) throws Exception {
        ImportThread thread = builder.build(folders);
        thread.start();
        thread.join();
        assertEquals(BaseThread.TThreadStatus.DONE, thread.getStatus());
    }

    /**
     * Each step gets the GMaps instance of this test's connection, so a step that changes the maps
     * and a later query share the same maps.
     */
    private ImportThread.Builder step(ImportThread.ProcessType type) {
        return new ImportThread.Builder(type).gMaps(GMaps.getInstance(cdb));
    }

    /**
     * The step reads these bytes as windows-1251, so Cyrillic text must be encoded that way here.
     */
    private File cp1251(String name, String text) throws Exception {
        File file = new File(tmp, name);
        Files.write(file.toPath(), text.getBytes(Charset.forName("windows-1251")));
        return file;
    }

    /** Adds a figure with the sign "крыша", the sense "дома" and the area "власть". */
    private void figure() {
        // The figure insert hard-codes method key 1 and area array {1}. It works only when these
        // two inserts receive key 1 in the freshly created tables.
        cdb.querySQL("INSERT INTO areas(name) VALUES(?) RETURNING key", "власть");
        cdb.querySQL("INSERT INTO methods(name) VALUES(?) RETURNING key", "Метафора");
        cdb.querySQL("INSERT INTO figures(sign, sense, key_meth, receipt, areas) VALUES(?, ?, 1, false, '{1}') RETURNING key",
                "крыша", "дома");
    }

    @Test
    void pcsgFillMakesSymbolPerLemmaAndRulePerConnection() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        // дом starts two connections and is therefore not a terminal symbol, while и (lemma 3)
        // starts none and is terminal.
        assertEquals("дом", gq.getLSymByLemma(1).getName());
        assertFalse(gq.getLSymByLemma(1).isTerm());
        assertTrue(gq.getLSymByLemma(3).isTerm());
        // One symbol per lemma, 3, and one rule per connection, 2.
        assertEquals(3, gq.readSymBeans_db(null).size());
        List<RuleInSyms> rules = gq.readRuleBeans();
        assertEquals(2, rules.size());
        // A new symbol "жилище" that no rule uses has to make the integrity check of the maps
        // fail.
        gq.getOrCreateSymbolsLem(Set.of("жилище"), true);
        assertFalse(GMaps.getInstance(cdb).map(LEM).checkPGIntegrity(), "a symbol used by no rule");
    }

    @Test
    void synAddsSynsetOfKnownWord() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        // "дома" is a form of a known lemma, so its line becomes a synset. Neither word in
        // "нечто;ничто" is in the dictionary, so that line adds no row.
        run(step(ImportThread.ProcessType.SYN).files(cp1251("syn.txt", "дома;жилище\nнечто;ничто\n")));
        cdb.querySQL("SELECT lsyms FROM pcsg_synset");
        assertTrue(cdb.next());
        List<Integer> lsyms = cdb.getIntArr("lsyms");
        assertFalse(cdb.next());
        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        // The form "дома" is stored as the symbol of its lemma дом, and "жилище" gets a symbol of
        // its own.
        assertEquals(Set.of("дом", "жилище"), lsyms.stream().map(k -> gq.getSym(k).getName()).collect(Collectors.toSet()));
    }

    /** The step leaves no descriptor open on the stop-words file. */
    @Test
    void stopWordsMarkListedWordsSymbol() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        File sw = cp1251("sw.txt", "и\n");
        run(step(ImportThread.ProcessType.STOP_WORDS).files(sw));
        GrammarQueries gq = new GrammarQueries(cdb, LEM);
        // Key 3 is the listed word "и"; key 2, "крыша", is not in the file.
        assertTrue(gq.getSW().isStopWord(LEM, 3));
        assertFalse(gq.getSW().isStopWord(LEM, 2));
        // Zero means no open descriptor on the file remains after the step has finished.
        assertEquals(0, ContentDBFuncTest.openFiles(sw.getName()));
    }

    @Test
    void tokenizeRulesSavesUnitRules() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        run(step(ImportThread.ProcessType.TOKENIZE_RULES));
        // Rule 1 comes from connection 1, дом -> крыша, and takes its norm_freq 0.75 as its
        // probability.
        RuleInUnits rule = GMaps.getInstance(cdb).map(LEM).getRules().get(1);
        assertEquals(0.75, rule.getProb());
        assertEquals(List.of(new PUnit(LEM, 1, "дом", false)), rule.getLeft());
        assertEquals(List.of(new PUnit(LEM, 2, "крыша", false)), rule.getRight());
    }

    @Test
    void tokenizePrirotraFillsLemmaUnits() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        figure();
        run(step(ImportThread.ProcessType.TOKENIZE_PRIROTRA));
        cdb.querySQL("SELECT sign_lunits, sense_lunits FROM figures");
        assertTrue(cdb.next());
        // The sign "крыша" gives lemma key 2; the sense "дома" is a word form and gives its lemma
        // key 1.
        assertEquals(List.of(2), keys(cdb.getProposUnits("sign_lunits")));
        assertEquals(List.of(1), keys(cdb.getProposUnits("sense_lunits")));
    }

    /**
     * Reduces units to their symbol keys, so the checks do not depend on the other fields of a
     * unit.
     */
    private static List<Integer> keys(List<PUnit> units) {
        return units.stream().map(PUnit::getSym).toList();
    }

    /** ALL runs the RAW pass, then the LEM pass on the same connection; each pass keeps its own files. */
    @Test
    void complexWritesContextFilesOfArea() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        run(step(ImportThread.ProcessType.TOKENIZE_RULES));
        figure();
        run(step(ImportThread.ProcessType.TOKENIZE_PRIROTRA));
        // LemType.ALL makes the step run both passes, which write separate RAW and LEM files.
        run(step(ImportThread.ProcessType.COMPLEX_DISTRIBUTE_AREAS).lemType(GrammarQueries.LemType.ALL));
        File rawLearnFile = new File(folders.getTempFolder(), "symContext_learn_RAW.csv");
        File rawClassFile = new File(folders.getTempFolder(), "symContext_class_RAW.csv");
        File learnFile = new File(folders.getTempFolder(), "symContext_learn_LEM.csv");
        File classFile = new File(folders.getTempFolder(), "symContext_class_LEM.csv");
        // The single & evaluates both deletes even if the first fails; the result is true only
        // when both RAW files existed and were deleted.
        boolean rawWritten = rawLearnFile.delete() & rawClassFile.delete();
        List<String> learn = Files.readAllLines(learnFile.toPath());
        List<String> classes = Files.readAllLines(classFile.toPath());
        // The LEM files are removed after reading so that a later run cannot pass on stale output
        // left in the shared temp folder.
        learnFile.delete();
        classFile.delete();
        assertTrue(rawWritten, "the RAW pass has files of its own");
        // header plus the symbol of the sign "крыша"; the other two symbols go to the class file
        assertEquals(2, learn.size(), learn.toString());
        assertTrue(learn.get(1).contains("крыша"), learn.get(1));
        // A header plus the two symbols that are not the sign.
        assertEquals(3, classes.size(), classes.toString());
    }

    /** A work folder without temp/: the step ends with the error of the file it cannot open. */
    @Test
    void complexWithoutTempFolderReportsFileError() throws Exception {
        run(step(ImportThread.ProcessType.PCSG_FILL));
        // The work folder gets ling/ but no temp/, so the step cannot create its CSV file there.
        new File(tmp, "ling").mkdir();
        ImportThread thread = step(ImportThread.ProcessType.COMPLEX_DISTRIBUTE_AREAS).lemType(LEM)
                .build(new FolderSettings(tmp.getPath()));
        thread.start();
        thread.join();
        // The step's messages carry the exception's text, which includes the name of the file it
        // failed to open.
        List<String> msgs = thread.msg.getList();
        assertEquals(BaseThread.TThreadStatus.ERROR, thread.getStatus());
        assertTrue(msgs.stream().anyMatch(m -> m.startsWith("java.io.FileNotFoundException") && m.contains("symContext_learn_LEM.csv")),
                msgs.toString());
    }
}
