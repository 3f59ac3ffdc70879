/*
 * Lists check points in a three-column table: a 1-based number, the point's unit names joined by
 * spaces, and its similarity. A fourth value, the point's hashCode, is kept in each row without a
 * column of its own.
 */
package dordeTra;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

import modeling.CPoint;

public class CheckPointsFiller extends AbstractTableFiller {

    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add(new String());
        arrTypes.add(new Double(0.0));
        arrTypes.add(new Integer(0));

        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Пропозиция", 350, 800, 1, true));
        arrCols.add(new TableColumnData("Сходство со знаком", 115, 115, 2, false));
        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public CheckPointsFiller(JTable table) {
        super(table);
    }

    public void draw(Collection<CPoint> points) {
        List<Object[]> arrData = Lists.newArrayList();
        int index = 0;
        for (CPoint pt : points) {
            Object[] vct = new Object[4];
            // Numbering follows the iteration order of the given collection, starting at 1.
            vct[0] = index + 1;
            vct[1] = PUnit.concateNames(pt.getUnits(), " ");
            vct[2] = pt.getSim();
            // Held only in the row data; no column definition shows it.
            vct[3] = pt.hashCode();
            arrData.add(vct);
            index++;
        }
        filler.fillTable(arrData);
    }    
}
