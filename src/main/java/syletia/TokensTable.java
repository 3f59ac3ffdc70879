/*
 * Fills a Swing table with two columns, the token name and its document count, from PUnitDocs
 * values through the AbstractTableFiller base.
 */
package syletia;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;

import dordeTra.AbstractTableFiller;
import dordeTra.TableColumnData;
import dordeTra.TableFiller;

public class TokensTable extends AbstractTableFiller {
    /**
     * Creates the filler that draw relies on; the sample values fix the column types as a string
     * and then an integer.
     */
    @Override
    protected void initTableFiller() {
        // arrTypes для задания типов полей - напр., Double, String, ...
        ArrayList<Object> arrTypes = Lists.newArrayList();        
        arrTypes.add("");	//	имя токена
        arrTypes.add(new Integer(0));
        
        // arrCols для задания структуры
        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        // Column index 0 takes the name and index 1 the count, matching the slots draw fills.
        arrCols.add(new TableColumnData("Token", 110, 300, 0, true));
        arrCols.add(new TableColumnData("Documents", 50, 50, 1, true));

        // --- создание структуры этой таблицы
        filler = new TableFiller(arrCols, arrTypes, table, false);
    }

    public TokensTable(JTable table) {
        super(table);
    }

    public void draw(Collection<PUnitDocs> units){
        // A new list replaces data on every call, so rows from earlier calls never accumulate.
        data = Lists.newArrayList();
         for (PUnitDocs unit : units){
             Object[] vct = new Object[3];
             vct[0] = unit.getUnit().getName();
             vct[1] = unit.getDocsCount();
             data.add(vct);
        }
        // Hands the whole row list to the filler at once after the loop.
        filler.fillTable(data);
    }
 
}
