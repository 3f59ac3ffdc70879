/*
 * End-to-end Swing test of the cognema commands of the main frame, run against a small grammar
 * holding two stored cognemas. Automatic processing is started by a button, and the test waits for
 * the log line that reports it done before checking the stored tokenized cognemas. Modelling is
 * then started in the unknown-sign mode. The results window is checked: the tree, the tables of
 * final points and reached units, and the chain table of a reached unit. The helpers find tables
 * by a column header and poll a condition; window waits and synthetic clicks come from
 * MainFrameTest. The session folder named in the log is deleted at the end.
 */
package LorvaTor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ComplexModel.PUnit;
import environment.FoldersProvider;
import modeling.SessionOptions;
import modeling.SmallGrammar;
import prirotra.Cognema_Tokenized;
import utils.SwingFinder;

class CognemasMenuTest {

    /**
     * Column 1 is read only from tables with at least two columns, since getColumn(1) on a
     * one-column table would throw; the first table whose second header matches is returned.
     */
    static JTable table(Window w, String header) {
        return SwingFinder.all(w, JTable.class, t -> t.getColumnCount() > 1
                && header.equals(t.getColumnModel().getColumn(1).getHeaderValue())).get(0);
    }

    /**
     * Polls every 100 ms for up to 600 tries, about a minute, then asserts once more, so a timeout
     * fails with an assertion instead of passing quietly.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Two stored cognemas are tokenized and stored by "Автоматическая обработка"; "Моделирование"
     * (unknown sign) opens the results: the tree, final points and reached units of the selected
     * cognema, and the chain of a reached unit.
     */
    @Test
    void tokenizeModelAndShowResults() throws Exception {
        SmallGrammar grammar = SmallGrammar.create();
        grammar.factory.save(grammar.cognema("труба", "дом сад"));
        grammar.factory.save(grammar.cognema("дерево", "сад"));
        FoldersProvider folders = (FoldersProvider) new ClassPathXmlApplicationContext("resources/SpringModules.xml")
                .getBean("workFolderSettings");
        MainFrame frame = new MainFrame(grammar.cdb, folders);
        frame.activeCns = grammar.factory.readPrirotra();
        JTextArea log = SwingFinder.find(frame.getContentPane(), JTextArea.class);

        // The click is posted to the event thread and not waited for, so this thread can poll the
        // log while processing runs; the count 2 in the log marks its end.
        SwingUtilities.invokeLater(() -> SwingFinder.button("Автоматическая обработка").doClick(0));
        waitFor(() -> log.getText().contains("Обработано когнем: 2"));
        Map<Integer, Cognema_Tokenized> stored = grammar.factory.getTokenized(SmallGrammar.LEM);
        assertEquals(2, stored.size());
        Cognema_Tokenized truba = stored.values().stream().filter(c -> "труба".equals(c.getSign())).findFirst().get();
        assertEquals(Arrays.asList(1, 4), PUnit.toSyms(truba.getSenseUnits(SmallGrammar.LEM)));

        SwingUtilities.invokeLater(() -> SwingFinder.button("Моделирование").doClick(0));
        // The options dialog is opened by the event-thread task posted above; waitWindow polls
        // until it is showing.
        JDialog options = (JDialog) MainFrameTest.waitWindow("Параметры моделирования");
        SwingFinder.onEdt(() -> {
            // The search-mode combo is told apart from other combos by the type of its first item;
            // the OK button is found by the look-and-feel's label for the dialog's locale, since
            // its text depends on the locale.
            SwingFinder.all(options, JComboBox.class, c -> c.getItemAt(0) instanceof SessionOptions.SearchMode)
                    .get(0).setSelectedItem(SessionOptions.SearchMode.UNKNOWN);
            SwingFinder.button(UIManager.getString("OptionPane.okButtonText", options.getLocale())).doClick(0);
        });
        JFrame results = (JFrame) MainFrameTest.waitWindow("Отображение результатов моделирования");
        JTree tree = SwingFinder.find(results.getContentPane(), JTree.class);
        // The root gets this label once modelling has filled the tree, so rows are selected only
        // after it appears.
        waitFor(() -> "Обработанные когнемы".equals(String.valueOf(tree.getModel().getRoot())));
        // the first cognema, "труба" from "дом сад"
        SwingFinder.onEdt(() -> tree.setSelectionRow(1));
        // The synthetic click follows the selection so that click handlers see the selected row.
        MainFrameTest.click(tree);
        JTable points = table(results, "Пропозиция");
        JTable reached = table(results, "Наименование");
        assertTrue(points.getRowCount() > 0);
        List<String> names = com.google.common.collect.Lists.newArrayList();
        // Column 1 of the reached-units table holds the unit names.
        for (int i = 0; i < reached.getRowCount(); i++) {
            names.add((String) reached.getValueAt(i, 1));
        }
        assertTrue(names.contains("труба") && names.contains("дерево"), names.toString());

        int row = names.indexOf("труба");
        SwingFinder.onEdt(() -> reached.setRowSelectionInterval(row, row));
        MainFrameTest.click(reached);
        // Rows are rule steps: two steps in the first chain and three in the second give five
        // rows, with the source proposition in column 1 and the result in column 3.
        JTable chains = table(results, "Исх. пропозиция");
        // дом сад -> крыша сад -> труба сад and дом сад -> дом дерево -> крыша дерево -> труба дерево
        assertEquals(5, chains.getRowCount());
        assertEquals("дом сад", chains.getValueAt(0, 1));
        List<Object> ends = com.google.common.collect.Lists.newArrayList();
        for (int i = 0; i < 5; i++) {
            ends.add(chains.getValueAt(i, 3));
        }
        assertTrue(ends.contains("труба сад") && ends.contains("труба дерево"), ends.toString());

        SwingFinder.onEdt(() -> points.setRowSelectionInterval(0, 0));
        MainFrameTest.click(points);
        assertTrue(chains.getRowCount() > 0);
        // Choosing a final point should put exactly one component into the graph panel.
        JPanel graph = SwingFinder.all(results, JPanel.class, p -> "graphPanel".equals(p.getName())).get(0);
        assertEquals(1, graph.getComponentCount());
        SwingFinder.onEdt(() -> { results.dispose(); frame.dispose(); });
        // The DOTALL regex greedily drops everything up to the last "Моделирование: ", leaving the
        // session folder path that the test then removes.
        String session = log.getText().replaceAll("(?s).*Моделирование: ", "").trim();
        FileUtils.deleteDirectory(new File(session));
    }
}
