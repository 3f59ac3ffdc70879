/*
 * Fills a one-column Swing table with strings and returns the ones the user has selected. Each
 * draw replaces the table's whole model, and clear just draws an empty list.
 */
package dordeTra;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.util.ArrayList;

import javax.swing.JTable;

public class WFFiller extends AbstractTableFiller {

    ContentDBFunc cdb;

    public WFFiller(JTable table, ContentDBFunc cdb) {
        super(table);
        this.cdb = cdb;

    }

    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add("");

        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("Синоним", 40, 400, 0, true));

        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public void clear() {
        draw(new ArrayList<String>());
    }

    public void draw(Iterable<String> wfs) {
        data = Lists.newArrayList();

        for (String wf : wfs) {
            Object[] vct = new Object[1];
            vct[0] = wf;

            data.add(vct);
        }

        filler.fillTable(data);
    }

    public ArrayList<String> getSelectedWFs() {
        ArrayList<String> arr = Lists.newArrayList();

        // Each selected view row is converted to its model row, as sorting can change the visible
        // order, before the string in column 0 is read.
        for (int i : table.getSelectedRows()) {
            arr.add((String) table.getModel().getValueAt(table.convertRowIndexToModel(i), 0));
        }

        return arr;
    }
}
