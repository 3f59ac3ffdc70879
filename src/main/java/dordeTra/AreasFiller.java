/*
 * Lists areas with one check box each. draw builds rows from the area map and the set of enabled
 * keys, and getSelectedAreas reads the checked rows back from the table model. Each row also
 * carries the area key as a hidden third value, which has a type but no column definition.
 */
package dordeTra;

import prirotra.PrirotraViews;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class AreasFiller extends AbstractTableFiller {

    public AreasFiller(JTable table) {
        super(table);
    }

    /**
     * Walks model rows rather than view rows, so sorting does not change the result; rows ("A",
     * true, 3) and ("B", false, 5) give [3].
     */
    public List<Integer> getSelectedAreas() {
        List<Integer> selected = Lists.newArrayList();
        int rows = table.getModel().getRowCount();
        for (int i=0; i<rows; i++) {
            Boolean on = (Boolean) table.getModel().getValueAt(i, 1);
            if (on) {
                // gets area code..
                selected.add((Integer) table.getModel().getValueAt(i, 2));
            }                    
        }
        return selected;
    }

    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(" ");
        // The check-box column's prototype is a Boolean, matching the Boolean cast in
        // getSelectedAreas.
        arrTypes.add(false);
        // индекс - в образе скрытый     
        arrTypes.add(new Integer(0));        
        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("Область", 150, 500, 0, true));        
        arrCols.add(new TableColumnData("Вкл.", 70, 70, 1, true, true));
        // There are three value types but only two columns; the third type belongs to the hidden
        // key.
        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public void draw(PrirotraViews cognViews, Collection<Integer> areasKeys) {        
        data = Lists.newArrayList();
        Set<Map.Entry<Integer, String>> areas = cognViews.getAreas().entrySet();
        for(Map.Entry<Integer, String> entry : areas) {
            Object[] vct = new Object[3];            
            vct[0] = entry.getValue();            
            // A row is checked exactly when its key is in areasKeys; keys in areasKeys that are
            // absent from the map add no row.
            boolean on = areasKeys.contains(entry.getKey());
            vct[1] = on;
            // индекс - в образе скрытный
            vct[2] = entry.getKey();
            data.add(vct);
        }
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        // Rows are ordered by the on flag descending first and by name ascending second.
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.DESCENDING));        
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        filler.setSortKeys(sortKeys);
        filler.fillTable(data);
    }    
}
