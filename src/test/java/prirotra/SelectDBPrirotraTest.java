/*
 * Drives the cognema selection dialog through Swing. Three cognemas are saved first, the dialog is
 * built on the event thread, and the "Проведена токенизация" button is clicked. The source table
 * is then sorted and rows are chosen through its popup menu. getActiveCns and the second table
 * show what ended up chosen.
 */
package prirotra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import modeling.SmallGrammar;
import utils.SwingFinder;

class SelectDBPrirotraTest {

    /**
     * Clicks each popup item whose text equals label; every popup component is treated as a
     * JMenuItem, and doClick(0) fires its action with no press delay.
     */
    static void menu(JTable table, String label) {
        for (java.awt.Component c : table.getComponentPopupMenu().getComponents()) {
            if (label.equals(((JMenuItem) c).getText())) {
                ((JMenuItem) c).doClick(0);
            }
        }
    }

    /**
     * Stored in the order в, а, б; sorted by sign, the first row is "а", and it is the one chosen.
     */
    @Test
    void choosesSortedRowsAndSelectsAll() throws Exception {
        SmallGrammar grammar = SmallGrammar.create();
        for (String sign : new String[]{"в", "а", "б"}) {
            grammar.factory.save((Cognema_Interface) grammar.cognema(sign, "дом"));
        }
        // A one-element array lets the lambda run on the event thread assign the dialog, because a
        // lambda can only capture effectively final locals.
        SelectDBPrirotra[] dialog = new SelectDBPrirotra[1];
        SwingFinder.onEdt(() -> {
            try {
                dialog[0] = new SelectDBPrirotra(null, false, grammar.factory, Collections.<Integer>emptyList());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The test relies on the first table found being the source list and the second being the
        // list of chosen cognemas.
        List<JTable> tables = SwingFinder.all(dialog[0].getContentPane(), JTable.class, t -> true);
        JTable source = tables.get(0);
        SwingFinder.onEdt(() -> {
            SwingFinder.all(dialog[0].getContentPane(), AbstractButton.class,
                    b -> "Проведена токенизация".equals(b.getText())).get(0).doClick(0);
            // The first toggle sorts column 1 ascending, so view row 0 holds "а" even though it
            // was stored second.
            source.getRowSorter().toggleSortOrder(1);
            source.setRowSelectionInterval(0, 0);
            menu(source, "Выбрать");
        });
        assertEquals(1, dialog[0].getActiveCns().size());
        assertEquals("а", dialog[0].getActiveCns().values().iterator().next().getSign());

        // Choosing again after selecting all leaves three active cognemas, not four, so the
        // earlier "а" is not added twice.
        SwingFinder.onEdt(() -> {
            menu(source, "Выделить все");
            menu(source, "Выбрать");
        });
        assertEquals(3, dialog[0].getActiveCns().size());
        TableModel chosen = tables.get(1).getModel();
        assertEquals(3, chosen.getRowCount());
    }
}
