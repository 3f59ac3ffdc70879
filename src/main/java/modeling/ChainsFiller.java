/*
 * Shows derivation chains in a four-column table: number, source proposition, rule and result.
 * Each chain is walked from a final execution back through its parents to the root. Rows are
 * inserted at the top, so every chain reads root first. drawForCP picks executions by their
 * resulting point, while drawForReached takes the executions of a reached unit's parents.
 */
package modeling;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import dordeTra.AbstractTableFiller;
import dordeTra.TableColumnData;
import dordeTra.TableFiller;

public class ChainsFiller extends AbstractTableFiller {

    @Override
    protected void initTableFiller() {
        // One empty string per column, matching the four columns below.
        List<Object> arrTypes = Lists.newArrayList();
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add("");

        List<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Исх. пропозиция", 300, 400, 1, true));
        arrCols.add(new TableColumnData("Правило", 300, 400,  2, true));
        arrCols.add(new TableColumnData("Результат", 300, 400,  3, true));

        filler = new TableFiller(arrCols, arrTypes, table, false);
    }

    public ChainsFiller(JTable table) {
        super(table);
    }

    public void drawForCP(Collection<ExecTrans> exs, CPoint point) {
        List<ExecTrans> filt = Lists.newArrayList();

        for (ExecTrans t : exs) {
            // Keeps only executions whose result equals the point by CPoint.equals.
            if (t.getChild().equals(point)) {
                filt.add(t);
            }
        }

        draw(filt);
    }

    private void draw(Collection<ExecTrans> exs) {

        data.clear();

        int i = 0;

        for (ExecTrans ex : exs) {
            // Each chain stops after its root, so it gets exactly one numbered row; because rows
            // go in at index 0, a later chain appears above an earlier one.
            while (ex != null) {
                Object[] vct = new Object[4];
                if (ex.isRoot()) {
                    i++;
                    vct[0] = String.valueOf(i);
                } else {
                    vct[0] = "";
                }
                vct[1] = ex.getParentPoint().getShortName();
                vct[2] = ex.getTrans().getRule().getDesc();
                vct[3] = ex.getChild().getShortName();

                data.add(0, vct);
                ex = ex.getParentExec();
            }
        }

        filler.fillTable(data);
    }

    void drawForReached(ReachedUnit unit, Map<Integer, ExecTrans> execs, Map<Integer, CPoint> pts) {
        data.clear();

        // Counts down from the number of parents, so with rows prepended the numbers read 1 to n
        // from the top: with two parents the first chain gets 2 and ends up below the second,
        // which gets 1.
        int i = unit.getParents().size();

        for (RUnitParent p : unit.getParents()) {
            ExecTrans ex = p.getExec();
            while (ex != null) {
                Object[] vct = new Object[4];

                if (ex.isRoot()) {
                    vct[0] = String.valueOf(i);
                    vct[1] = ex.getParentPoint().getShortName();
                    i--;
                } else {
                    vct[0] = "";
                    vct[1] = "";
                }

                vct[2] = ex.getTrans().getDesc();
                vct[3] = ex.getChild().getShortName();
                data.add(0, vct);
                ex = ex.getParentExec();
            }
        }

        filler.fillTable(data);
    }

}
