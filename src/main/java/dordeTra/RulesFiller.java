/*
 * Shows a chosen set of grammar rules in a Swing table, one row per rule key. initTableFiller sets
 * up a five-column model with four visible columns. draw turns each key into a row and passes the
 * rows to the TableFiller, which replaces the table's model on every call.
 */
package dordeTra;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;

import jalmeTec.GMapsFixedType;
import jalmeTec.RuleInUnits;

public class RulesFiller extends AbstractTableFiller {

    @Override
    protected void initTableFiller() {
        // The classes of these sample values become the model column classes, so the number and
        // probability columns sort as numbers. The fifth Integer types the rule key column, which
        // has no view column and so stays hidden.
        ArrayList<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add(new Double(0));
        arrTypes.add("");
        arrTypes.add(new Integer(0));

        ArrayList<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Левая часть", 150, 300, 1, true));
        arrCols.add(new TableColumnData("Вероятность", 80, 80, 2, false));
        arrCols.add(new TableColumnData("Правая часть", 150, 300, 3, true));

        filler = new TableFiller(arrCols, arrTypes, table, true);
    }

    public RulesFiller(JTable table) {
        super(table);
    }

    public void draw(Collection<Integer> ruleKeys, GMapsFixedType maps) {
        data = Lists.newArrayList();

        int index = 1;
        for (Integer key : ruleKeys) {
            Object[] vct = new Object[5];

            vct[0] = index;

            // Each key must be in the rules map, since the rule is used at once.
            RuleInUnits rule = maps.getRules().get(key);

            vct[1] = PUnit.concateNames(rule.getLeft(), " ");
            vct[2] = rule.getProb();
            vct[3] = PUnit.concateNames(rule.getRight(), " ");
            vct[4] = key;

            data.add(vct);
            index++;
        }

        filler.fillTable(data);

    }
}
