/*
 * Static helpers for reading table selections and finding the cell under a point.
 */
package dordeTra;

import com.google.common.collect.Sets;

import java.awt.Point;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JTable;

public class TableFunctions {

    public static Collection<Integer> getSelectedModelNumbers(JTable table, int colIndex) {
        int rows[] = table.getSelectedRows();

        HashSet<Integer> res = Sets.newHashSetWithExpectedSize(rows.length);

        // View rows are mapped to model rows so that sorting does not change the result. The
        // column must hold Integer values, and equal values collapse into one set entry.
        for (int i : rows) {
            res.add((Integer) table.getModel().getValueAt(table.convertRowIndexToModel(i), colIndex));
        }
        return res;
    }

    public static int getRow(JTable table, Point pt) {
        return table.rowAtPoint(pt);
    }

    public static int getColumn(JTable table, Point pt) {
        return table.columnAtPoint(pt);
    }
}
