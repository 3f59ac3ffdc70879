/*
 * Shows prirotra in an eight-column table and reads values back from it. draw turns each
 * Cognema_Tokenized into a row whose ninth, hidden value is its database key. getSelectedCognem
 * and isDatabase read that key and the database flag back from the table model.
 */
package dordeTra;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import jalmeTec.GrammarQueries;

public class PrirotraFiller extends AbstractTableFiller {

    private PrirotraFactory cognFactory;

    @Override
    protected void initTableFiller() {
        // There are nine prototypes for eight columns; the last one types the hidden key.
        List<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add(true);
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add(true);
        arrTypes.add("");
        arrTypes.add(true);                
        // скрытый = номер когн-мы в БД
        arrTypes.add(new Integer(0));
        List<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));        
        arrCols.add(new TableColumnData("Знак", 60, 60, 1, false));
        arrCols.add(new TableColumnData("БД", 40, 40, 2, false));
        arrCols.add(new TableColumnData("Формула смысла", 150, 600, 3, true));        
        arrCols.add(new TableColumnData("Способ", 100, 100, 4, false));
        arrCols.add(new TableColumnData("Рецепт", 60, 60, 5, false));        
        arrCols.add(new TableColumnData("Область", 90, 150, 6, false));        
        arrCols.add(new TableColumnData("Обработано", 90, 90, 7, false));
        filler = new TableFiller(arrCols, arrTypes, table, false);        
    }

    /**
     * Column 2 is true for non-virtual prirotra; row is a model index.
     */
    public boolean isDatabase(int row) {
        boolean database = (Boolean) table.getModel().getValueAt(row, 2);
        return database;
    }

    public int getSelectedCognem() {
        int row = table.getSelectedRow();
        int cognKey = 0;
        // getSelectedRow gives -1 when nothing is selected, so 0 is returned in that case.
        if (row >= 0) {
            cognKey = (Integer) table.getModel().getValueAt(row, 8);
        }
        return cognKey;
    }

    public PrirotraFiller(JTable table, PrirotraFactory cognFactory) {
        super(table);
        this.cognFactory = cognFactory;
    }

    public void draw(Map<Integer, Cognema_Tokenized> cns) {
        data = Lists.newArrayList();
        // Row numbers start at 1 and follow the iteration order of cns.values(), not the map keys.
        int index = 1;
        for (Cognema_Tokenized cogn : cns.values()) {
            Object[] vct = new Object[9];
            vct[0] = index;
            vct[1] = cogn.getSign();
            // Stores the negation of isVirtual, which isDatabase reads back.
            vct[2] = !cogn.isVirtual();
            vct[3] = cogn.getSense();
            // The method code is turned into its display name by the factory.
            vct[4] = cognFactory.getMethod(cogn.getMethod());
            vct[5] = cogn.isReceipt();
            vct[6] = cogn.getAreas();
            // Only the processed flag for the LEM form is shown.
            vct[7] = cogn.isProcessed(GrammarQueries.LemType.LEM);
            vct[8] = cogn.getKey();            
            data.add(vct);
            index++;
        }
        filler.fillTable(data);
    }
}
