/*
 * Shows the units reached for one modeling query. Each row holds a 1-based number, the unit's
 * name, prob and usage in visible columns, plus the unit key and absolute usage as two hidden
 * values that have types but no columns.
 */
package dordeTra;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import javax.swing.JTable;

import modeling.CommonStructures;
import modeling.ReachedUnit;
import modeling.ReachedUnits;

import syletia.ModelingQuery;

public class ReachedFiller extends AbstractTableFiller {
    
    public ReachedFiller(JTable table) {
        super(table);
    }
                
    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        // There are six prototypes for four columns; the last two types belong to the hidden
        // values.
        arrTypes.add(1);
        arrTypes.add(" ");
        arrTypes.add(0.0d);
        arrTypes.add(0.0d);
        arrTypes.add(1);
        arrTypes.add(1);
        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 100, 100, 0, false));
        arrCols.add(new TableColumnData("Наименование", 200, 600, 1, true));
        arrCols.add(new TableColumnData("Достижимость", 70, 70, 2, false));
        arrCols.add(new TableColumnData("Исп. источника", 70, 70, 3, false));
        filler = new TableFiller(arrCols, arrTypes, table, true);    
    }
            
    /**
     * Rows of the units reached in the query's derivation; the hidden values are the unit key and
     * its absolute usage of the source.
     */
    public void draw(ModelingQuery info, CommonStructures structs) {
        data = Lists.newArrayList();
        // A query without a derivation, or without reached units, leaves data empty, and fillTable
        // is still called with that empty list.
        ReachedUnits reached = info.getDerivation() == null ? null : info.getDerivation().getReached();
        if (reached != null) {
            int index = 1;
            // Numbering starts at 1 and follows the iteration order of reached.values().
            for (ReachedUnit unit : reached.values()) {
                data.add(new Object[]{index++, unit.getName(), unit.getProb(),
                    unit.getUsage(), unit.getKey(), unit.getAbsUsage()});
            }
        }
        filler.fillTable(data);
    }
}
