/*
 * Saves an index of three mock texts to a temporary file, opens the SearchSnippets window on it
 * and drives the window through its widgets. A typed prefix lists tokens, each find click is
 * logged, and a search shows ranked snippets. onEdt waits for the event thread, so each assertion
 * sees the finished change.
 */
package syletia;

import com.google.common.collect.Lists;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import syletia.entity.AnnotatedText;

import static org.junit.jupiter.api.Assertions.*;
import static utils.SwingFinder.*;

class SearchSnippetsTest {

    @Test
    void listsTokensByPrefixAndFindsRankedSnippets() throws Exception {
        File file = Files.createTempFile("index", ".obj").toFile();
        file.deleteOnExit();
        new Index(Lists.newArrayList(AnnotatedText.createMock("дом крыша. сад дерево грядка крыша"),
                AnnotatedText.createMock("дом крыша труба"), AnnotatedText.createMock("стол скатерть"))).save(file);

        onEdt(() -> {
            try {
                // Runnable cannot throw checked exceptions, so any from main are wrapped.
                SearchSnippets.main(new String[]{file.getPath()});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        Window w = Window.getWindows()[0];
        JTextField query = find(w, JTextField.class);
        JTable tokens = find(w, JTable.class);
        onEdt(() -> {
            query.setText("д");
            // setText fires no key event, so a release of 'д' is dispatched by hand before the
            // token table is read.
            query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'д'));
        });
        // дерево comes before дом; дом is in the first two texts, and its count column holds 2.
        assertEquals(2, tokens.getRowCount());
        assertEquals("дерево", tokens.getValueAt(0, 0));
        assertEquals("дом", tokens.getValueAt(1, 0));
        assertEquals(2, tokens.getValueAt(1, 1));

        onEdt(() -> {
            query.setText("дом труба");
            button("find").doClick();
            query.setText("стол");
            button("find").doClick();
        });
        JTextArea log = all(w, JTextArea.class, a -> "log".equals(a.getName())).get(0);
        // Each find click adds the query's words in brackets as one log line.
        assertEquals("[дом, труба]\n[стол]", log.getText());
        onEdt(() -> {
            query.setText("дом труба");
            button("find").doClick();
        });
        String[] lines = all(w, JTextArea.class, a -> "textSnippets".equals(a.getName())).get(0).getText().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("дом крыша труба."), lines[0]);
        // Each snippet line starts with its score before " | "; the line holding "дом крыша
        // труба." comes first with the higher score.
        assertTrue(Double.parseDouble(lines[0].split(" \\| ")[0]) > Double.parseDouble(lines[1].split(" \\| ")[0]));
    }
}
