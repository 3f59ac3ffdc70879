/*
 * Tests the disambiguation pipeline that prepares the associative net, lets scripts split
 * ambiguous nodes between lemmas and then normalizes the net to lemma connections. Before each
 * test the public schema of the work database is dropped and recreated, a small dictionary and net
 * are written, and PREPARE_OMON must finish DONE. "стали" is a form of both сталь and стать, so
 * its node stays ambiguous until the OMON_SCRIPT step reads a script from the temp folder.
 * NET_NORMALIZATION ends with ERROR while that node is unresolved and succeeds once a script has
 * resolved it. A raw-lookup test queries the prepared tables directly.
 */
package importPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import dbPackage.ContentDBFunc;
import environment.FoldersProvider;
import importPackage.ImportThread.ProcessType;
import utils.BaseThread.TThreadStatus;

class ImportIIThreadTest {

    /**
     * Static and built once, so every run in the class uses the same folders, including the
     * single-unite folder that PREPARE_OMON writes to.
     */
    static final FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext(
            "resources/SpringModules.xml").getBean("workFolderSettings");
    ContentDBFunc cdb;
    @TempDir
    File scripts;

    /** Dictionary: молодец (2 forms), single-form молодцем and молодцев, сталь and стать share "стали"; руда is not in it. */
    @BeforeEach
    void dictionaryAndNet() throws Exception {
        // The connection goes to the work database and the whole public schema is dropped, so each
        // test starts with no tables and no data.
        cdb = ContentDBFunc.createForWork();
        cdb.execSQL("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
        cdb.checkExistance_Of_Funcs(false);
        cdb.checkExistance_Of_Tables(false);
        cdb.writeViaFile("basics(key, name)", new StringBuilder("1;молодец\n2;молодцем\n3;молодцев\n4;сталь\n5;стать\n6;железо"));
        // "стали" occurs twice, as form 6 of lemma 4 (сталь) and as form 8 of lemma 5 (стать).
        cdb.writeViaFile("wordforms(key, base, name)", new StringBuilder(
                "1;1;молодец\n2;1;молодца\n3;2;молодцем\n4;3;молодцев\n5;4;сталь\n6;4;стали\n7;5;стать\n8;5;стали\n9;6;железо"));
        cdb.writeViaFile("nodes(key, name)", new StringBuilder("1;молодец\n2;стали\n3;железо\n4;молодцем\n5;руда"));
        // Edges as stim;reak;freq over node keys: молодец->стали 3, стали->железо 2,
        // молодец->железо 4, молодцем->железо 1, железо->руда 1.
        cdb.writeViaFile("net(stim, reak, freq)", new StringBuilder("1;2;3\n2;3;2\n1;3;4\n4;3;1\n3;5;1"));
        assertEquals(TThreadStatus.DONE, run(ProcessType.PREPARE_OMON).getStatus());
    }

    /**
     * Returns the finished thread whatever its status, so each caller asserts DONE or ERROR
     * itself.
     */
    static ImportThread run(ProcessType type, File... files) throws Exception {
        ImportThread thread = new ImportThread.Builder(type).files(Arrays.asList(files)).build(folders);
        thread.start();
        thread.join();
        return thread;
    }

    ImportThread script(String... lines) throws Exception {
        // The script is named after the ambiguous node and starts with it. Each "# lemma" line
        // chooses the lemma for the "stim->reak->freq" lines that follow. The step is given the
        // folder, not the file.
        Files.write(new File(scripts, "1 стали.txt").toPath(), Arrays.asList(lines), Charset.forName("windows-1251"));
        return run(ProcessType.OMON_SCRIPT, scripts);
    }

    ImportThread goodScript() throws Exception {
        return script("стали", "# стать", "молодец->стали->3", "# сталь", "стали->железо->2");
    }

    /**
     * First column of the first row, or null when the query returns no row.
     */
    String one(String sql, Object... params) {
        cdb.querySQL(sql, params);
        return cdb.next() ? cdb.getString(1) : null;
    }

    @Test
    void prepareLeavesAmbiguousNodeWithoutWFAndMergesSingleLemmas() throws Exception {
        // The node "стали" has two candidate lemmas, so it gets no word form and alternatives = 2.
        assertEquals("2", one("SELECT alternatives FROM lem_nodes WHERE name = 'стали' AND wf IS NULL"));
        // Lemmas with a single form (молодцем, молодцев) are merged into молодец, and their word
        // forms move to that lemma.
        assertEquals(null, one("SELECT key FROM lem_lemms WHERE name IN ('молодцем', 'молодцев')"));
        assertEquals("молодец", one("SELECT l.name FROM lem_wf w JOIN lem_lemms l ON w.lemma = l.key WHERE w.name = 'молодцем'"));
        assertEquals("молодцем", one("SELECT w.name FROM lem_nodes n JOIN lem_wf w ON n.wf = w.key WHERE n.name = 'молодцем'"));
        // PREPARE_OMON writes one file listing the merged-into lemma first and each merged lemma
        // after "#".
        File[] written = folders.getSingleUniteFolder().listFiles();
        assertEquals(1, written.length);
        assertEquals(List.of("молодец", "# молодцем", "# молодцев"), Files.readAllLines(written[0].toPath(), Charset.forName("windows-1251")));
    }

    @Test
    void scriptMovesConnectionsOfAmbiguousNodeToScriptedLemmas() throws Exception {
        assertEquals(TThreadStatus.DONE, goodScript().getStatus());
        // %s picks the end whose word form gives the lemma: "r" for the reaction, "s" for the
        // stimulus.
        String lemmaOf = "SELECT l.name || ' ' || c.freq FROM lem_net c JOIN lem_nodes s ON c.stim = s.key "
                + "JOIN lem_nodes r ON c.reak = r.key JOIN lem_wf w ON w.key = %s.wf JOIN lem_lemms l ON w.lemma = l.key "
                + "WHERE s.name = ? AND r.name = ?";
        assertEquals("стать 3", one(String.format(lemmaOf, "r"), "молодец", "стали"));
        assertEquals("сталь 2", one(String.format(lemmaOf, "s"), "стали", "железо"));
        // No node is left without a word form while still having alternatives.
        assertEquals(null, one("SELECT key FROM lem_nodes WHERE wf IS NULL AND alternatives <> 0"));
    }

    @Test
    void normalizationSumsFrequenciesOfLemmas() throws Exception {
        // Normalizing before any script fails, because "стали" is still ambiguous.
        assertEquals(TThreadStatus.ERROR, run(ProcessType.NET_NORMALIZATION).getStatus());
        goodScript();
        assertEquals(TThreadStatus.DONE, run(ProcessType.NET_NORMALIZATION).getStatus());
        cdb.querySQL("SELECT s.name || '->' || r.name || ' ' || c.freq || ' ' || c.norm_freq FROM norm_lconns c "
                + "JOIN norm_lemms s ON c.stim = s.key JOIN norm_lemms r ON c.reak = r.key ORDER BY 1");
        List<String> rows = new java.util.ArrayList<>();
        while (cdb.next()) {
            rows.add(cdb.getString(1));
        }
        // молодец->железо gets 4 + 1 (from the merged молодцем) = 5. With молодец->стать 3 the
        // total is 8, giving 5/8 = 0.625 and 3/8 = 0.375. Pairs that are the only connection of
        // their stimulus get 1.
        assertEquals(List.of("железо->руда 1 1", "молодец->железо 5 0.625", "молодец->стать 3 0.375", "сталь->железо 2 1"), rows);
    }

    @Test
    void stoppedNormalizationWaitsForItsWorkerAndIsCanceled() throws Exception {
        goodScript();
        ImportThread thread = new ImportThread.Builder(ProcessType.NET_NORMALIZATION).build(folders);
        // The stop flag is set before start, so the step is canceled as soon as it starts its
        // work.
        thread.setStopTrue();
        thread.start();
        thread.join();
        // No NormalizationThread may still be alive after join, so the step must wait for its
        // worker before it ends.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof NormalizationThread),
                "the worker outlived the run that closed its connection");
        assertEquals(TThreadStatus.CANCELED, thread.getStatus());
    }

    @Test
    void rawLemmaLookupsAndNormFreqUpdateGiveKeys() throws Exception {
        // "молодца" is a form of lemma 1. "руда" has no lemma and gives -1.
        assertEquals(1, cdb.lem().getLemmaRaw("молодца"));
        assertEquals(-1, cdb.lem().getLemmaRaw("руда"));
        // Lemma 4, сталь, has forms 5 and 6.
        assertEquals(List.of(5, 6), cdb.lem().getWFsRaw(4).stream().sorted().toList());
        assertEquals(List.of(4, 5), cdb.getWFs().stream().filter(w -> w.getName().equals("стали"))
                .map(w -> w.getLemmaKey()).sorted().toList());
        cdb.querySQL("SELECT key, stim, reak FROM lem_net ORDER BY key LIMIT 1");
        cdb.next();
        int key = cdb.getKey(), stim = cdb.getInt("stim"), reak = cdb.getInt("reak");
        // The update returns the key of the connection it changed.
        assertEquals(key, cdb.lem().UpdateConn_NormFreq(stim, reak, 0.5));
        assertEquals("0.5", one("SELECT norm_freq FROM lem_net WHERE key = ?", key));
    }

    @Test
    void badScriptLineIsReported() throws Exception {
        ImportThread thread = script("стали", "# стать", "молодец->стали");
        assertEquals(TThreadStatus.ERROR, thread.getStatus());
        // The error message holds the faulty line and, in brackets, the script's file name.
        assertTrue(thread.msg.getList().contains("Неверный формат строки скрипта - молодец->стали [1 стали.txt]"));
    }
}
