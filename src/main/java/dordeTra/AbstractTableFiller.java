/*
 * Base for the table fillers: the constructor stores the JTable, empties data and calls
 * initTableFiller, where each subclass creates filler.
 */
package dordeTra;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import javax.swing.JTable;

public abstract class AbstractTableFiller {

    protected JTable table;
    protected TableFiller filler;
    protected ArrayList<Object[]> data = Lists.newArrayList();

    protected abstract void initTableFiller();

    public AbstractTableFiller(JTable table) {
        this.table = table;
        data = Lists.newArrayList();
        // This runs before a subclass constructor body, so initTableFiller cannot yet see fields
        // that the subclass assigns there.
        initTableFiller();
    }
}
