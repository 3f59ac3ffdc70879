/*
 * Holds the display settings of one table column: header, width limits, the model column it shows,
 * and whether it may be resized or edited. TableFiller reads these values when it builds a column
 * model.
 */
package dordeTra;

public class TableColumnData {

    private String header = "ColumnName";
    /**
     * TableFiller skips widths of 0 or less, leaving the Swing defaults in place.
     */
    private int min = 50;
    private int max = 50;
    private int modelIndex;
    private boolean resizable = false;
    private boolean editable = false;

    public String getHeader() {
        return header;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getModelIndex() {
        return modelIndex;
    }

    public boolean isResizable() {
        return resizable;
    }

    public boolean isEditable() {
        return editable;
    }

    public TableColumnData(String header, int min, int max, int modelIndex, boolean resizable) {
        this.header = header;
        this.max = max;
        this.min = min;
        this.modelIndex = modelIndex;
        this.resizable = resizable;
    }

    public TableColumnData(String header, int min, int max, int modelIndex,
            boolean resizable, boolean editable) {
        this.header = header;
        this.max = max;
        this.min = min;
        this.modelIndex = modelIndex;
        this.resizable = resizable;
        this.editable = editable;
    }

    /**
     * Constructors without a max set it to -1, so no maximum width is applied and the column may
     * grow freely. editable stays false unless it is passed in.
     */
    public TableColumnData(String header, int min, int modelIndex, boolean resizable) {
        this.header = header;
        this.max = -1;
        this.min = min;
        this.modelIndex = modelIndex;
        this.resizable = resizable;
    }

    public TableColumnData(String header, int min, int modelIndex,
            boolean resizable, boolean editable) {
        this.header = header;
        this.max = -1;
        this.min = min;
        this.modelIndex = modelIndex;
        this.resizable = resizable;
        this.editable = editable;
    }
}
