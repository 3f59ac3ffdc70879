/*
 * Lists grammar symbols in a Swing table, one row per key, with a running number, the symbol name
 * and whether the symbol is terminal. draw looks each key up among all symbol types and passes the
 * rows to the TableFiller built in initTableFiller.
 */
package dordeTra;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;
import jalmeTec.Symbol_Interface;

public class SymbolsFiller extends AbstractTableFiller {

    @Override
    protected void initTableFiller() {
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        // A Boolean sample makes the terminal column render and sort as a check box. The fourth
        // Integer types the symbol key column, which has no view column and so stays hidden.
        arrTypes.add(false);
        arrTypes.add(new Integer(0));

        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Символ", 150, 300, 1, true));
        arrCols.add(new TableColumnData("T\u0435\u0440\u043c\u0438\u043d\u0430\u043b", 60, 60, 2, false));

        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public SymbolsFiller(JTable table) {
        super(table);
    }

    public void draw(Collection<Integer> symKeys, GMapsFixedType maps) {
        data = Lists.newArrayList();

        int index = 1;
        for (Integer symKey : symKeys) {
            Symbol_Interface symbol = maps.getSymMap(GrammarQueries.SymbolType.ALL).get(symKey);
            Object[] vct = new Object[4];

            vct[0] = index;
            vct[1] = symbol.getName();
            vct[2] = symbol.isTerm();
            vct[3] = symbol.getKey();

            data.add(vct);
            index++;
        }

        filler.fillTable(data);
    }
}
