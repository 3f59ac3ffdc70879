/*
 * Drives the EditWeb dictionary editor on a schema rebuilt once for the class. Before each test
 * the lem_* tables are created and filled with three lemmas, their word forms, four nodes and
 * three connections, and the editor is opened on the event thread. Most tests press a button that
 * opens a modal dialog, fill the dialog on the event thread, and wait on a latch until the button
 * handler returns. The results are then checked through SQL helpers that return sorted strings.
 * Covered are splitting a lemma into full homonyms, merging lemmas, changing a label, dividing an
 * undefined node's connections between word forms and the row kinds of division data.
 */
package garnoRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dbPackage.ContentDBFunc;
import environment.FolderSettings;
import garnoRix.DivideNodes.DivideNodesData;
import ralraDex.Lemma_Full;
import utils.SwingFinder;

class EditWebTest {

    /**
     * One connection shared by all tests and the static helpers, opened once in schema().
     */
    static ContentDBFunc cdb;
    EditWeb web;
    int wfKosa1, wfKosy, wfKosa2, wfTrava, nodeKosa, nodeKosy;

    /**
     * Appends RETURNING key so an INSERT or UPDATE yields the key of the affected row; only the
     * first row is read.
     */
    static int key(String sql, Object... params) {
        cdb.querySQL(sql + " RETURNING key", params);
        cdb.next();
        return cdb.getKey();
    }

    /**
     * Collects column 1 of every row and sorts it, so assertions don't depend on the order the
     * database returns.
     */
    static List<String> rows(String sql, Object... params) {
        cdb.querySQL(sql, params);
        List<String> res = new ArrayList<>();
        while (cdb.next()) {
            res.add(cdb.getString(1));
        }
        Collections.sort(res);
        return res;
    }

    /** "label: word forms" of the lemmas of this name. */
    static List<String> lemmas(String name) {
        // Word forms are joined in name order and a NULL label shows as empty, so the unlabelled
        // коса reads ": коса, косы".
        return rows("SELECT COALESCE(l.label, '') || ': ' || string_agg(w.name, ', ' ORDER BY w.name) FROM lem_lemms l"
                + " JOIN lem_wf w ON w.lemma = l.key WHERE l.name = ? GROUP BY l.key, l.label", name);
    }

    static String nodeWF(int node) {
        // Printed as a list: a node with word form 5 reads "[5]" and a key with no node reads
        // "[]".
        return rows("SELECT wf::text FROM lem_nodes WHERE key = ?", node).toString();
    }

    @BeforeAll
    static void schema() throws Exception {
        cdb = ContentDBFunc.createForWork();
        // Only functions are installed here; the tables are created per test in data().
        cdb.execSQL("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
        cdb.checkExistance_Of_Funcs(false);
    }

    /** Lemmas коса (no label), коса/инструмент and трава; the node коса has two word forms to choose. */
    @BeforeEach
    void data() throws Exception {
        for (String table : List.of("lem_lemms", "lem_wf", "lem_nodes", "lem_net")) {
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, table);
        }
        int kosa = key("INSERT INTO lem_lemms(name, label) VALUES (?, NULL)", "коса");
        int tool = key("INSERT INTO lem_lemms(name, label) VALUES (?, ?)", "коса", "инструмент");
        int trava = key("INSERT INTO lem_lemms(name, label) VALUES (?, NULL)", "трава");
        String wf = "INSERT INTO lem_wf(lemma, name) VALUES (?, ?)";
        wfKosa1 = key(wf, kosa, "коса");
        wfKosy = key(wf, kosa, "косы");
        wfKosa2 = key(wf, tool, "коса");
        int wfKosoy = key(wf, tool, "косой");
        wfTrava = key(wf, trava, "трава");
        String node = "INSERT INTO lem_nodes(wf, name) VALUES (?, ?)";
        // The коса node gets no word form, so it is undefined between the two коса lemmas; the
        // other nodes point at their forms.
        nodeKosa = key(node, null, "коса");
        nodeKosy = key(node, wfKosy, "косы");
        key(node, wfKosoy, "косой");
        int nodeTrava = key(node, wfTrava, "трава");
        // Connections коса->трава 5, трава->коса 3 and косы->трава 2; the first two involve the
        // undefined node and are the ones the division test splits.
        String conn = "INSERT INTO lem_net(stim, reak, freq, norm_freq) VALUES (?, ?, ?, 1)";
        key(conn, nodeKosa, nodeTrava, 5);
        key(conn, nodeTrava, nodeKosa, 3);
        key(conn, nodeKosy, nodeTrava, 2);
        FolderSettings folders = new FolderSettings("work");
        // EditWeb is built and shown on the event thread, as Swing components require.
        SwingFinder.onEdt(() -> {
            web = new EditWeb(null, false, cdb, folders);
            web.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingFinder.onEdt(() -> web.dispose());
    }

    static AbstractButton button(Container root, String text) {
        return SwingFinder.all(root, AbstractButton.class, b -> text.equals(b.getText())).get(0);
    }

    /**
     * Tables in dialogs are told apart by column count only, so each count used must be unique
     * within its dialog.
     */
    static JTable table(Container root, int columns) {
        return SwingFinder.all(root, JTable.class, t -> t.getColumnCount() == columns).get(0);
    }

    /**
     * Same polling as MainFrameTest.waitWindow but limited to dialogs: 200 tries, 50 ms apart.
     */
    static JDialog waitDialog(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog " + title);
    }

    static void click(Component c) throws Exception {
        SwingFinder.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    /** Presses a button of EditWeb that opens a modal dialog; the latch opens when its handler ends. */
    CountDownLatch press(String text) {
        AbstractButton b = button(web, text);
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater instead of onEdt: doClick blocks until the modal dialog closes, so waiting
        // for it here would hang the test; the latch reports when the handler has returned.
        SwingUtilities.invokeLater(() -> {
            b.doClick(0);
            done.countDown();
        });
        return done;
    }

    /**
     * Searches by name and selects the row whose column 2 equals the label; with several matches,
     * the last one stays selected.
     */
    void selectLemma(String name, String label) throws Exception {
        SwingFinder.onEdt(() -> {
            web.edFind.setText(name);
            button(web, "Найти").doClick(0);
            for (int i = 0; i < web.tableLemms.getRowCount(); i++) {
                if (label.equals(web.tableLemms.getValueAt(i, 2))) {
                    web.tableLemms.setRowSelectionInterval(i, i);
                }
            }
        });
    }

    @Test
    void fullHomonymsSplitIntoTwoLabelledLemmas() throws Exception {
        selectLemma("коса", "");
        CountDownLatch done = press("Полные омонимы");
        JDialog dlg = waitDialog("Создание полных омонимов");
        JTextField label = SwingFinder.all(dlg, JTextField.class, JTextField::isEditable).get(0);
        SwingFinder.onEdt(() -> {
            // Row 0 of the homonym table is removed and two labels are added; the result is мыс
            // and прическа, each with коса and косы, beside the untouched инструмент lemma, giving
            // three rows.
            table(dlg, 3).setRowSelectionInterval(0, 0);
            button(dlg, "Удалить омоним").doClick(0);
            label.setText("прическа");
            button(dlg, "Добавить").doClick(0);
            label.setText("мыс");
            button(dlg, "Добавить").doClick(0);
            button(dlg, "Обработать").doClick(0);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("инструмент: коса, косой", "мыс: коса, косы", "прическа: коса, косы"), lemmas("коса"));
        assertEquals("[]", nodeWF(nodeKosy));
        assertEquals(3, web.tableLemms.getRowCount());
    }

    @Test
    void twoLemmasMergedIntoTheChosenOne() throws Exception {
        // With the коса node on the unlabelled lemma's коса form, the merge shows where references
        // go: it ends on the kept lemma's коса form wfKosa2, while косы keeps its key wfKosy after
        // moving over.
        key("UPDATE lem_nodes SET wf = ? WHERE key = ?", wfKosa1, nodeKosa);
        selectLemma("коса", "");
        CountDownLatch done = press("Объединить леммы");
        JDialog dlg = waitDialog("Выбор леммы");
        JTable basics = table(dlg, 3);
        SwingFinder.onEdt(() -> {
            for (int i = 0; i < basics.getRowCount(); i++) {
                if ("инструмент".equals(basics.getValueAt(i, 2))) {
                    basics.setRowSelectionInterval(i, i);
                }
            }
            button(dlg, "Ок").doClick(0);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("инструмент: коса, косой, косы"), lemmas("коса"));
        assertEquals("[" + wfKosa2 + "]", nodeWF(nodeKosa));
        assertEquals("[" + wfKosy + "]", nodeWF(nodeKosy));
    }

    /** A merge by the lemma's own name takes the others only; a lemma saved unloaded keeps its word forms. */
    @Test
    void lemmaMergedByOwnNameAndSavedWithoutLoadedWordForms() throws Exception {
        // The unlabelled коса absorbs the labelled one, giving коса, косой and косы under an empty
        // label.
        new Lemma_Full(cdb.lem(), cdb.lem().getLemma("коса", "")).assume("коса");
        assertEquals(List.of(": коса, косой, косы"), lemmas("коса"));
        // Key -1 marks a lemma not yet stored; fixToDB returns true, and the trава form stays in
        // place.
        assertTrue(new Lemma_Full(cdb.lem(), -1, "трава", "").fixToDB(cdb));
        assertEquals(List.of(": трава"), lemmas("трава"));
    }

    @Test
    void labelChangedAndEmptyLabelFoundAsNull() throws Exception {
        selectLemma("коса", "инструмент");
        CountDownLatch done = press("Изменить релятор");
        JDialog dlg = waitDialog("Изменить релятор");
        SwingFinder.onEdt(() -> {
            // A single space as the label makes both коса lemmas show an empty label in lemmas().
            SwingFinder.find(dlg, JTextField.class).setText(" ");
            button(dlg, "Ок").doClick(0);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(": коса, косой", ": коса, косы"), lemmas("коса"));
        // one label stored as '', the other as NULL
        assertEquals(2, cdb.lem().getLemmsCount("коса", ""));
    }

    @Test
    void undefinedNodeDividedBetweenTwoWordForms() throws Exception {
        // Files already in the folder are remembered, so the saved script can be found as the only
        // new one.
        File folder = new FolderSettings("work").getDivideNodesFolder();
        folder.mkdirs();
        List<File> before = Arrays.asList(folder.listFiles());
        // Row 0 of the node table is taken as the коса node, the node without a word form.
        SwingFinder.onEdt(() -> web.tableNodes.setRowSelectionInterval(0, 0));
        CountDownLatch done = press("Разделить вершину");
        JDialog dlg = waitDialog("Обработка неопределенных связей");
        // Node rows have five columns and connection rows three in the division dialog.
        JTable nodes = table(dlg, 5);
        JTable conns = table(dlg, 3);
        // 3 of коса->трава to the unlabelled коса
        SwingFinder.onEdt(() -> {
            nodes.setRowSelectionInterval(0, 0);
            conns.setRowSelectionInterval(0, 0);
        });
        click(conns);
        SwingFinder.onEdt(() -> {
            // The amount field starts at the connection's frequency 5; entering 3 moves only that
            // part, leaving 2 for the next target.
            SwingFinder.all(dlg, JTextField.class, f -> "5".equals(f.getText())).get(0).setText("3");
            button(dlg, "<<").doClick(0);
        });
        // the rest (коса->трава 2, трава->коса 3) to коса/инструмент, row "2" after row "1.1"
        SwingFinder.onEdt(() -> {
            nodes.setRowSelectionInterval(2, 2);
            conns.setRowSelectionInterval(0, 1);
        });
        click(conns);
        // Both remaining connections, selected as the range 0-1, are moved in one step.
        SwingFinder.onEdt(() -> button(dlg, "<<").doClick(0));
        // Posted rather than waited for, because saving ends the handler that the latch waits on.
        SwingUtilities.invokeLater(() -> button(dlg, "Сохранить").doClick(0));
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The script holds the node name, then for each target a "#" header followed by its moved
        // connections as stim->reak->freq; the file name ends with the node name.
        File script = Arrays.stream(folder.listFiles()).filter(f -> !before.contains(f)).findFirst().get();
        List<String> lines = Files.readAllLines(script.toPath(), Charset.forName("windows-1251"));
        script.delete();
        assertTrue(script.getName().endsWith(" коса.txt"), script.getName());
        assertEquals(List.of("коса", "# коса-> ", "коса->трава->3", "# коса->инструмент ", "коса->трава->2",
                "трава->коса->3"), lines);
        // коса->трава 5 became 3 on wfKosa1 and 2 on wfKosa2; трава->коса 3 now points at wfKosa2,
        // and косы is untouched.
        assertEquals(List.of("коса(" + wfKosa1 + ")->трава:3", "коса(" + wfKosa2 + ")->трава:2",
                "косы(" + wfKosy + ")->трава:2", "трава(" + wfTrava + ")->коса:3"),
                rows("SELECT s.name || '(' || s.wf || ')->' || r.name || ':' || n.freq FROM lem_net n"
                        + " JOIN lem_nodes s ON s.key = n.stim JOIN lem_nodes r ON r.key = n.reak"));
        assertEquals("[" + wfKosa2 + "]", rows("SELECT r.wf::text FROM lem_net n JOIN lem_nodes r ON r.key = n.reak"
                + " WHERE r.name = ?", "коса").toString());
        // Total frequency of коса is 3 + 2 + 3 = 8, the same as 5 + 3 before the split.
        assertEquals(8, cdb.lem().getTotalFreq("коса"));
        assertEquals("[]", nodeWF(nodeKosa));
        // The node table is left empty after the division.
        assertEquals(0, web.tableNodes.getRowCount());
    }

    /** Rows of the division: "1", "1.1", "1.2", "2"; a node counted by its name, key and word form. */
    @Test
    void divisionRowsToldApartAndNodeCounted() throws Exception {
        DivideNodesData data = new DivideNodesData(cdb.lem().getPossibleWFs(cdb.lem().getNode(nodeKosa)), cdb,
                new FolderSettings("work").getDivideNodesFolder());
        // After moving connections 0 and 1, rows 1 and 2 are connections under row 0, while rows
        // 0, 3 and 4 are not connections.
        data.moveConnToWF(0, new ArrayList<>(List.of(0, 1)), -1);
        assertEquals(List.of(false, true, true, false, false),
                List.of(data.isConn(0), data.isConn(1), data.isConn(2), data.isConn(3), data.isConn(4)));
        // A node with the same name, key and word form as the stored косы node is counted once.
        assertEquals(1, new Lem_Node(nodeKosy, wfKosy, "косы", 0).getSuchCount(cdb));
    }
}
