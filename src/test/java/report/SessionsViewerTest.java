/*
 * Tests the sessions viewer on three kinds of session folder. One is fully modeled, then has its
 * group report and evaluations removed; one has a very long sense in its report file names; one
 * has a slice with missing counts. Tests that need the search service start StubServer and destroy
 * its process in finally. All windows are disposed after every test, so each test's window scan
 * only meets its own frames.
 */
package report;

import dbPackage.ContentDBFunc;

import ir.Cache;
import ir.CacheDB;
import ir.CacheEntity;
import ir.MapCache;
import ir.StubServer;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.text.Document;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syletia.EvalData;

import utils.MockStateShower;
import utils.SwingFinder;

import static org.junit.jupiter.api.Assertions.*;

class SessionsViewerTest {

    @AfterEach
    void closeWindows() {
        // Without this, viewers and report frames left by one test would still be returned by
        // Window.getWindows in the next.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Matches column 5 against the session's toString to find its row; the tests use column 0 as
     * the editable selection flag, column 3 as a number and column 4 as a flag that turns true
     * once statistics exist.
     */
    private static int rowOf(JTable table, SessionContainer session) {
        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            if (session.toString().equals(table.getModel().getValueAt(i, 5).toString())) {
                return i;
            }
        }
        throw new AssertionError("Session not listed: " + session);
    }

    /** The viewer's own button: a disposed viewer of another test may still be listed. */
    private static AbstractButton button(SessionsViewer viewer, String text) {
        // get(0) throws when the viewer has no button with that exact text.
        return SwingFinder.all(viewer, AbstractButton.class, b -> text.equals(b.getText())).get(0);
    }

    /** A session made now, without its group report and evaluation, as the viewer meets it. */
    @Test
    void viewerMakesGroupReportShowsItAndEvaluatesModel() throws Exception {
        ContentDBFunc cdb = EvalData.create();
        SessionContainer session = EvalData.newSession();
        Process stub = StubServer.start();
        try {
            // -1 models every cognema; deleting the group report and eval folders afterwards
            // forces the viewer to rebuild both.
            EvalData.fullCycle(cdb, session, -1);
            session.groupReportFile().delete();
            for (File eval : EvalData.evals(session)) {
                FileUtils.deleteDirectory(eval);
            }
            SessionsViewer[] viewer = new SessionsViewer[1];
            SwingFinder.onEdt(() -> {
                viewer[0] = new SessionsViewer(new MockStateShower(), CacheDB.forTest(cdb),
                        session.getSessionFolder().getParentFile());
                viewer[0].setVisible(true);
            });
            JTable table = SwingFinder.find(viewer[0], JTable.class);
            // Column 4 is false because the group report was just deleted.
            assertEquals(false, table.getModel().getValueAt(rowOf(table, session), 4));
            SwingFinder.onEdt(() -> table.getModel().setValueAt(true, rowOf(table, session), 0));

            SwingFinder.onEdt(() -> button(viewer[0], "Запрос статистики").doClick(0));
            // The statistics request finishes in the background, so this polls up to 1200 times at
            // 100 ms, about two minutes, looking the row up again on each pass.
            for (int i = 0; i < 1200 && !Boolean.TRUE.equals(table.getModel().getValueAt(rowOf(table, session), 4)); i++) {
                Thread.sleep(100);
            }
            assertEquals(true, table.getModel().getValueAt(rowOf(table, session), 4));

            SwingFinder.onEdt(() -> button(viewer[0], "Групповой отчет").doClick(0));
            JFrame report = null;
            // Takes the showing JFrame whose title starts with "Групповой отчет"; if several
            // match, the last one found wins.
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().startsWith("Групповой отчет")) {
                    report = (JFrame) w;
                }
            }
            assertNotNull(report);
            Document doc = SwingFinder.find(report, JEditorPane.class).getDocument();
            assertTrue(doc.getText(0, doc.getLength()).contains("крыша"));

            SwingFinder.onEdt(() -> button(viewer[0], "Оптимизация параметров модели").doClick(0));
            // Checked right after the click, so the evaluation must finish while onEdt runs:
            // exactly one eval_ folder, holding roc.png.
            assertEquals(1, EvalData.evals(session).length);
            assertTrue(new File(EvalData.evals(session)[0], "roc.png").isFile());
        } finally {
            stub.destroy();
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    /** A sense longer than a file name keeps: the stats file of the report is still found. */
    @Test
    void viewerCountsStatsFileOfReportWithLongSense(@TempDir File temp) throws Exception {
        // initForPath creates the folder; its name follows the session_ date pattern that the
        // viewer lists.
        File folder = SessionContainer.initForPath(new File(temp, "session_2015-01-02_10.00.00")).getSessionFolder();
        String sense = "Кто рано встает, тому бог подает, а кто поздно встает, тому не подает";
        // Both files are empty, so the check depends only on the viewer pairing the stats file
        // with its query file by name.
        new File(folder, XMLReportManager.queryFilename(1, "Ранняя птица", sense)).createNewFile();
        new File(folder, XMLReportManager.statsFilename(1, "Ранняя птица", sense)).createNewFile();
        JTable table = SwingFinder.find(new SessionsViewer(new MockStateShower(), new MapCache(), temp), JTable.class);
        // 100.0 in column 3 means the one query was counted as having its stats file.
        assertEquals(100.0, table.getModel().getValueAt(0, 3));
    }

    @Test
    void statsRequestFetchesMissingCountsIntoSliceAndGroupReport(@TempDir File temp) throws Exception {
        Process stub = StubServer.start();
        try {
            SessionContainer session = SessionContainer.initForPath(new File(temp, "session_2015-01-02_10.00.00"));
            String report = "query_1_[dom]_[krysha].xml";
            Files.copy(Paths.get("src/test/resources/report", report), new File(session.getSessionFolder(), report).toPath());
            MapCache cache = new MapCache();
            // The cache knows only the ID for "крыша" (count 2), so the slice built from the
            // copied report lists two IDs as not available.
            cache.reportResult(new CacheEntity.ID(List.of("крыша")), 2);
            List<ReportQueryProvider> reports = new ArrayList<>(new XMLReportManager(session).readReports());
            session.saveSlice(Cache.Slice.create(reports, cache));
            assertEquals(2, session.readSlice().getNotAvailable().size());

            SessionsViewer viewer = new SessionsViewer(new MockStateShower(), cache, temp);
            JTable table = SwingFinder.find(viewer, JTable.class);
            SwingFinder.onEdt(() -> table.getModel().setValueAt(true, 0, 0));
            SwingFinder.onEdt(() -> button(viewer, "Запрос статистики").doClick());
            // Polls up to 300 times at 100 ms until the group report file appears, which signals
            // that the request has finished.
            for (int i = 0; i < 300 && !session.groupReportFile().exists(); i++) {
                Thread.sleep(100);
            }

            Cache.Slice slice = session.readSlice();
            // Once the stub has answered, no ID is missing, and the ID for "крыша" with "дом" has
            // count 1.
            assertTrue(slice.getNotAvailable().isEmpty());
            assertEquals(1, slice.get(new CacheEntity.ID(List.of("крыша"), List.of("дом"))));
            List<RUnitDocsStats> units = new XMLReportManager(session).readGroupReport().get(0).getUnitsWithStats();
            // The group report's first unit gets 1 document and the second gets 0, in the order
            // the report lists them.
            assertEquals(List.of(1, 0), List.of(units.get(0).getDocsCount(), units.get(1).getDocsCount()));
        } finally {
            stub.destroy();
        }
    }
}
