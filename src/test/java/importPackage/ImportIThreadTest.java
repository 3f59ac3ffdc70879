/*
 * Runs the first import steps (AFFIX, BASIC, NET, SR and FIGURE) on fixture files and checks the
 * rows they leave in the work database. One connection for the whole class ensures the functions
 * and tables exist once, before all tests. run() loads the folder settings from the Spring
 * configuration, runs the step to its end and returns its messages. rows() gathers the first
 * column of a query, and the assertions compare these strings in a fixed SQL order.
 */
package importPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import dbPackage.ContentDBFunc;
import environment.FoldersProvider;
import importPackage.ImportThread.ProcessType;
import utils.BaseThread.TThreadStatus;

class ImportIThreadTest {

    /**
     * Shared by all tests and created once in schema(); it is used for reading results, while the
     * steps work through their own threads.
     */
    static ContentDBFunc cdb;

    @BeforeAll
    static void schema() throws Exception {
        cdb = ContentDBFunc.createForWork();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
    }

    /** Runs the step as the main window does and returns its messages; the step must end DONE. */
    static List<String> run(ProcessType type, boolean cutNet, String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(new File("src/test/resources/importPackage/" + name));
        }
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        // cutNet reaches only the builder; the SR test sets it to true to drop single pairs.
        ImportThread thread = new ImportThread.Builder(type).files(files).cutNet(cutNet).build(folders);
        thread.start();
        thread.join();
        List<String> msgs = thread.msg.getList();
        assertEquals(TThreadStatus.DONE, thread.getStatus(), msgs.toString());
        return msgs;
    }

    static List<String> rows(String sql) {
        List<String> res = new ArrayList<>();
        cdb.querySQL(sql);
        while (cdb.next()) {
            res.add(cdb.getString(1));
        }
        return res;
    }

    @Test
    void affixRulesStoredUnderTheirFlags() throws Exception {
        run(ProcessType.AFFIX, false, "affix.txt");
        // Ordering by flag and then by not_prev descending puts the A rule that has Г in not_prev
        // first.
        assertEquals(List.of("A||Г|А|А|Ы", "A|||А|А|У", "B|||Т||А"), rows("SELECT concat_ws('|', flag, prev, "
                + "not_prev, old_piece, cut_piece, add_piece) FROM affix ORDER BY flag, not_prev DESC"));
    }

    @Test
    void basicMakesWordFormsOfFlaggedLemmas() throws Exception {
        run(ProcessType.AFFIX, false, "affix.txt");
        run(ProcessType.BASIC, false, "basic.txt");
        assertEquals(List.of("дом", "кот", "при", "рыба"), rows("SELECT name FROM basics ORDER BY name"));
        // Forms come from the flags of each lemma: рыба 3, кот 2, при 2. дом is left out of this
        // query.
        assertEquals(List.of("рыба|рыба,рыбу,рыбы", "кот|кот,кота", "при|при,причем"), rows("SELECT b.name || '|' || "
                + "string_agg(w.name, ',' ORDER BY w.name) FROM wordforms w JOIN basics b ON b.key = w.base "
                + "WHERE b.name <> 'дом' GROUP BY b.key ORDER BY b.key"));
        // 3 + 2 + 2 from the query plus дом's single form gives 8.
        assertEquals(8, cdb.getCount("wordforms"));
    }

    /**
     * Each connection is given as stim|reak|freq|norm_freq, ordered by the two names.
     */
    static final String NET = "SELECT concat_ws('|', s.name, r.name, n.freq, n.norm_freq) FROM net n "
            + "JOIN nodes s ON s.key = n.stim JOIN nodes r ON r.key = n.reak ORDER BY s.name, r.name";

    @Test
    void netTakesFrequencyFromThirdOrFourthField() throws Exception {
        run(ProcessType.NET, false, "net.txt");
        // дом's connections 5 and 3 sum to 8: 5/8 = 0.625 and 3/8 = 0.375; сад has a single
        // connection, so 1.
        assertEquals(List.of("дом|крыша|5|0.625", "дом|окно|3|0.375", "сад|дерево|1|1"), rows(NET));
        assertEquals(5, cdb.getCount("nodes"));
    }

    @Test
    void srWithCutNetDropsSinglePairsAndSlash() throws Exception {
        run(ProcessType.SR, true, "sr.txt");
        assertEquals(List.of("дом|крыша|2|0.6666666666666666"), rows(NET));
        // The "/" token must not become a node.
        assertEquals(List.of(), rows("SELECT name FROM nodes WHERE name = '/'"));
    }

    @Test
    void srSkipsBlankLineAndLineWithoutSeparator() throws Exception {
        run(ProcessType.SR, false, "sr_blank.txt");
        // Both connections of дом have frequency 1, so each gets 1/2.
        assertEquals(List.of("дом|крыша|1|0.5", "дом|окно|1|0.5"), rows(NET));
    }

    @Test
    void figureKeepsMethodAndAreasAndReportsShortLine() throws Exception {
        List<String> msgs = run(ProcessType.FIGURE, false, "signs.txt", "methods.txt", "areas.txt", "figareas.txt",
                "figures.txt");
        // The method is compared in lower case and areas are joined in name order, so case and
        // array order do not matter.
        assertEquals(List.of("Не все то золото, что блестит|Внешность обманчива|метафора|f|быт,власть"),
                rows("SELECT concat_ws('|', f.sign, f.sense, lower(m.name), f.receipt, (SELECT string_agg(a.name, "
                        + "',' ORDER BY a.name) FROM areas a WHERE a.key = ANY(f.areas))) FROM figures f "
                        + "JOIN methods m ON m.key = f.key_meth"));
        // A short line is reported with its raw text rather than failing the step.
        assertTrue(msgs.stream().anyMatch(m -> m.contains("11;1;Битая строка")), msgs.toString());
    }
}
