/*
 * Helpers shared by the LorvaTor tests wait for a window by title and send a synthetic click on
 * the event thread. The test here starts the application on an emptied public schema and checks
 * that startup creates the tables. It then checks the data-analysis dialog: it lists tables with
 * their row counts, shows a CHAR column as text, counts the unique values of a chosen column and
 * exports grouped counts to a windows-1251 file.
 */
package LorvaTor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import dbPackage.ContentDBFunc;
import utils.SwingFinder;

class MainFrameTest {

    /**
     * Scans every showing window for an exact title every 50 ms, up to 200 times (about 10 s);
     * only dialogs and frames have their titles compared.
     */
    static Window waitWindow(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title.equals(w instanceof JDialog ? ((JDialog) w).getTitle()
                        : w instanceof Frame ? ((Frame) w).getTitle() : "")) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window " + title);
    }

    /**
     * Dispatches one MOUSE_CLICKED at (1, 1) with a click count of 1 on the event thread;
     * selection must be set beforehand.
     */
    static void click(java.awt.Component c) throws Exception {
        SwingFinder.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    @Test
    void startCreatesSchemaAndAnalyzeDialogShowsExportsTable() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForWork();
        // Dropping the schema means the frame's startup has to create its tables, checked here by
        // "figures".
        cdb.execSQL("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
        MainFrame.main(new String[0]);
        Window main = waitWindow("LorvaTor");
        assertTrue(cdb.getTables().contains("figures"));
        // Two equal names give three rows but only two unique values, both checked below.
        cdb.execSQL("INSERT INTO methods(name) VALUES ('Метафора'), ('Метафора'), ('Ирония')");
        cdb.execSQL("CREATE TABLE codes(code char(3)); INSERT INTO codes VALUES ('abc')");

        javax.swing.SwingUtilities.invokeLater(() -> SwingFinder.button("Анализ данных").doClick(0));
        Window dialog = waitWindow("Анализ данных");
        List<JTable> tables = SwingFinder.all((JDialog) dialog, JTable.class, t -> true);
        JTable names = tables.stream().filter(t -> t.getColumnCount() == 3).findFirst().get();
        JTable data = tables.stream().filter(t -> t != names).findFirst().get();
        int row = -1;
        int codesRow = -1;
        for (int i = 0; i < names.getRowCount(); i++) {
            // Values are read from the model, not the view, so any view sorting does not shift row
            // indexes; column 1 is the table name and column 2 its row count.
            if ("methods".equals(names.getModel().getValueAt(i, 1))) {
                row = i;
                assertEquals(3, names.getModel().getValueAt(i, 2));
            }
            if ("codes".equals(names.getModel().getValueAt(i, 1))) {
                codesRow = i;
            }
        }
        // a CHAR column is shown as text
        int charRow = codesRow;
        // Effectively final copies let the lambdas capture the row indexes.
        SwingFinder.onEdt(() -> names.setRowSelectionInterval(charRow, charRow));
        click(names);
        assertEquals(1, data.getRowCount());
        assertEquals("abc", data.getValueAt(0, 0));
        int methodsRow = row;
        SwingFinder.onEdt(() -> names.setRowSelectionInterval(methodsRow, methodsRow));
        click(names);
        assertEquals(3, data.getRowCount());
        JRadioButton uniq = SwingFinder.all((JDialog) dialog, JRadioButton.class,
                b -> b.getText().startsWith("Уникальные")).get(0);
        JComboBox<?> cols = SwingFinder.find((JDialog) dialog, JComboBox.class);
        SwingFinder.onEdt(() -> cols.setSelectedItem("name"));
        click(uniq);
        // Метафора and Ирония are the distinct names, so the label shows 2.
        assertEquals("Уникальные значения [2]", uniq.getText());

        File temp = new File("work/temp");
        SwingFinder.onEdt(() -> SwingFinder.button("Сохранить в файл").doClick(0));
        // The export lands in work/temp with a name ending in "export methods.txt"; it holds
        // "value;count" lines, so the duplicated Метафора appears with 2.
        File export = Arrays.stream(temp.listFiles()).filter(f -> f.getName().endsWith("export methods.txt"))
                .findFirst().get();
        List<String> lines = Files.readAllLines(export.toPath(), Charset.forName("windows-1251"));
        assertTrue(lines.contains("Метафора;2"), lines.toString());
        export.delete();
        SwingFinder.onEdt(() -> { dialog.dispose(); main.dispose(); });
        cdb.closeConnection();
    }
}
