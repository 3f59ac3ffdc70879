/*
 * Fills a one-column Swing table with word-form strings and reads back the selected ones. draw
 * rebuilds the whole model from the given strings, and clear draws an empty list.
 */
package dordeTra;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.util.ArrayList;

import javax.swing.JTable;

public class SynFiller extends AbstractTableFiller {

    ContentDBFunc cdb;

    public SynFiller(JTable table, ContentDBFunc cdb) {
        super(table);
        this.cdb = cdb;

    }

    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add("");
        ArrayList<TableColumnData> arrCols = Lists.newArrayList();

        arrCols.add(new TableColumnData("Словоформа", 40, 400, 0, true));

        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public void clear() {
        draw(new ArrayList<String>());
    }

    public void draw(Iterable<String> syns) {
        data = Lists.newArrayList();

        for (String syn : syns) {
            Object[] vct = new Object[1];
            vct[0] = syn;

            data.add(vct);
        }

        filler.fillTable(data);
    }

    public ArrayList<String> getSelectedSyns() {
        ArrayList<String> arr = Lists.newArrayList();

        // Selected rows are view indices. They are converted to model indices, because the sorter
        // may have reordered the rows, before the string in model column 0 is read.
        for (int i : table.getSelectedRows()) {
            arr.add((String) table.getModel().getValueAt(table.convertRowIndexToModel(i), 0));
        }

        return arr;
    }
}
