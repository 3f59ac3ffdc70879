/*
 * Builds a fresh column model and data model from column settings, sample type values and row
 * arrays, then installs them on a JTable together with an optional row sorter. Callers set the
 * columns and types once in the constructor and call fillTable for each new set of rows. Sort
 * keys, once set, apply to every later fill.
 */
package dordeTra;

import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableFiller {

    List<TableColumnData> arrCols;
    boolean sortingOn;
    /**
     * Sample objects, one per model column. Only their classes are used, as the column classes.
     */
    List arrTypes;
    JTable table;
    List<RowSorter.SortKey> sortKeys = null;

    public TableFiller(List<TableColumnData> arrCols, List arrTypes, JTable table) {
        this.arrCols = arrCols;
        this.arrTypes = arrTypes;
        this.table = table;
        this.sortingOn = true;
    }

    public void setSortKeys(List<RowSorter.SortKey> keys) {
        sortKeys = keys;
    }

    public TableFiller(List<TableColumnData> arrCols, List arrTypes, JTable table, boolean sortingOn) {
        this.arrCols = arrCols;
        this.arrTypes = arrTypes;
        this.table = table;
        this.sortingOn = sortingOn;
    }

    public boolean fillTable(List<Object[]> arrData) {
        boolean result = true;

        // Fails without touching the table when there are no columns or more view columns than
        // typed model columns. Extra types are allowed and give hidden model columns, such as a
        // key.
        if (arrCols.isEmpty() || arrCols.size() > arrTypes.size()) {
            result = false;
        } else {
            DefaultTableColumnModel colModel = new DefaultTableColumnModel();

            int i = 0;
            for (TableColumnData colData : arrCols) {
                colModel.addColumn(new TableColumn());
                TableColumn column = colModel.getColumn(i);

                column.setModelIndex(colData.getModelIndex());
                column.setHeaderValue(colData.getHeader());
                column.setResizable(colData.isResizable());
                if (colData.getMin() > 0) {
                    column.setMinWidth(colData.getMin());
                }

                if (colData.getMax() > 0) {
                    column.setMaxWidth(colData.getMax());
                }

                i++;
            }

            DefaultTableModel dataModel = new DefaultTableModel(0, arrTypes.size()) {

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    // Editability is looked up by model column index in arrCols, so that list is
                    // kept in model index order.
                    return arrCols.get(columnIndex).isEditable();
                }

                @Override
                public Class getColumnClass(int column) {
                    Class returnValue;
                    if (column > arrTypes.size() - 1) {
                        returnValue = Object.class;
                    } else {
                        // For example, a sample of 0 gives Integer, so that column sorts and
                        // renders as a number.
                        returnValue = arrTypes.get(column).getClass();
                    }
                    return returnValue;
                }
            };

            for (Object[] vData : arrData) {
                dataModel.addRow(vData);
            }

            table.setModel(dataModel);

            if (sortingOn) {
                TableRowSorter<TableModel> sorter = new TableRowSorter<>(dataModel);
                if (sortKeys != null) {
                    sorter.setSortKeys(sortKeys);
                    sorter.setSortsOnUpdates(true);
                }
                table.setRowSorter(sorter);
            }

            // The column model is set after setModel, because setModel creates default columns
            // from the model that would otherwise replace these custom ones.
            table.setColumnModel(colModel);

            table.doLayout();

        }

        return result;
    }
}
