package report;

import dbPackage.ContentDBFunc;

import ir.CacheDB;

import java.awt.Window;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.text.Document;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import syletia.EvalData;

import utils.MockStateShower;
import utils.SwingFinder;

import static org.junit.jupiter.api.Assertions.*;

class SessionsViewerTest {

    private static int rowOf(JTable table, SessionContainer session) {
        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            if (session.toString().equals(table.getModel().getValueAt(i, 5).toString())) {
                return i;
            }
        }
        throw new AssertionError("Session not listed: " + session);
    }

    private static File[] evals(SessionContainer session) {
        return session.getSessionFolder().listFiles((d, n) -> n.startsWith("eval_"));
    }

    /** A session made now, without its group report and evaluation, as the viewer meets it. */
    @Test
    void viewerMakesGroupReportShowsItAndEvaluatesModel() throws Exception {
        ContentDBFunc cdb = EvalData.create();
        SessionContainer session = EvalData.newSession();
        try {
            EvalData.fullCycle(cdb, session);
            session.groupReportFile().delete();
            for (File eval : evals(session)) {
                FileUtils.deleteDirectory(eval);
            }
            SessionsViewer[] viewer = new SessionsViewer[1];
            SwingFinder.onEdt(() -> {
                viewer[0] = new SessionsViewer(new MockStateShower(), CacheDB.forTest(cdb),
                        session.getSessionFolder().getParentFile());
                viewer[0].setVisible(true);
            });
            JTable table = SwingFinder.find(viewer[0], JTable.class);
            assertEquals(false, table.getModel().getValueAt(rowOf(table, session), 4));
            SwingFinder.onEdt(() -> table.getModel().setValueAt(true, rowOf(table, session), 0));

            SwingFinder.onEdt(() -> SwingFinder.button("Запрос статистики").doClick(0));
            assertEquals(true, table.getModel().getValueAt(rowOf(table, session), 4));

            SwingFinder.onEdt(() -> SwingFinder.button("Групповой отчет").doClick(0));
            JFrame report = null;
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().startsWith("Групповой отчет")) {
                    report = (JFrame) w;
                }
            }
            assertNotNull(report);
            Document doc = SwingFinder.find(report, JEditorPane.class).getDocument();
            assertTrue(doc.getText(0, doc.getLength()).contains("крыша"));

            SwingFinder.onEdt(() -> SwingFinder.button("Оптимизация параметров модели").doClick(0));
            assertEquals(1, evals(session).length);
            assertTrue(new File(evals(session)[0], "roc.png").isFile());
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }
}
