/*
 * Shows the result of an arbitrary SQL query in a JTable. execQuery runs the query through
 * ContentDBFunc and passes the result metadata to initDataFiller, which builds a new TableFiller
 * with one column per result column. It then reads each row into an Object array by the column's
 * SQL type and hands all rows to that filler. The filler is rebuilt on every call, so the table's
 * columns follow whichever query ran last.
 */
package dordeTra;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnyDataTableFiller {

    private static final Logger logger = LoggerFactory.getLogger(AnyDataTableFiller.class);
    private String tableName;
    private String query;
    private JTable table;
    private TableFiller filler;
    private ContentDBFunc cdb;

    public AnyDataTableFiller(String tableName, String query, JTable table, ContentDBFunc cdb) {
        this.tableName = tableName;
        this.query = query;
        this.table = table;
        this.cdb = cdb;
        filler = null;
    }

    /**
     * Returns the number of rows shown, or -1 when the database reports an SQLException.
     */
    public int execQuery(String query) {
        int result = -1;
        try {
            ArrayList<Object[]> arrData = Lists.newArrayList();
            cdb.querySQL(query);
            ResultSetMetaData meta = cdb.getMeta();
            initDataFiller(meta);
            int cnt = 0;
            while (cdb.next()) {
                int colCount = meta.getColumnCount();
                Object[] vct = new Object[colCount];
                // JDBC columns count from 1 and the row array from 0, hence i - 1; a result of id
                // INTEGER and name VARCHAR gives rows of {Integer, String}.
                for (int i = 1; i <= colCount; i++) {
                    if (isInteger(meta.getColumnType(i))) {
                        vct[i - 1] = cdb.getInt(i);
                    } else if (isDouble(meta.getColumnType(i))) {
                        vct[i - 1] = cdb.getDouble(i);
                    } else if (isString(meta.getColumnType(i))) {
                        vct[i - 1] = cdb.getString(i);
                    } else if (isBoolean(meta.getColumnType(i))) {
                        vct[i - 1] = cdb.getBool(i);
                    } else if (isArray(meta.getColumnType(i))) {
                        vct[i - 1] = cdb.getIntArr(i);
                    } else {
                        // A type outside the five groups, for example DATE or DECIMAL, ends the
                        // call with this unchecked exception, and fillTable below is never
                        // reached.
                        throw new IllegalArgumentException("Error in parsing.");
                    }
                }
                arrData.add(vct);
                cnt++;
            }
            // Rows go to the filler built from this same metadata, so each value's type matches
            // the prototype chosen for its column in initDataFiller.
            filler.fillTable(arrData);
            result = cnt;
        } catch (SQLException ex) {
            logger.error(ex.toString());
        }
        return result;
    }

    /**
     * Builds one prototype value per column (0, 0.0, a space, true, or a bare Object for anything
     * else, ARRAY included) and a TableColumnData named after the result column at model index i -
     * 1. The type groups match the ones execQuery uses to read values.
     */
    private void initDataFiller(ResultSetMetaData meta) {
        try {
            ArrayList<String> colNames = Lists.newArrayList();
            int collsCount = meta.getColumnCount();
            ArrayList<Object> arrTypes = Lists.newArrayList();
            ArrayList<TableColumnData> arrCols = Lists.newArrayList();
            for (int i = 1; i <= collsCount; i++) {
                if (isInteger(meta.getColumnType(i))) {
                    arrTypes.add(new Integer(0));
                } else if (isDouble(meta.getColumnType(i))) {
                    arrTypes.add(new Double(0.0));
                } else if (isString(meta.getColumnType(i))) {
                    arrTypes.add(" ");
                } else if (isBoolean(meta.getColumnType(i))) {
                    arrTypes.add(true);
                } else {
                    arrTypes.add(new Object());
                }
                String colName = meta.getColumnName(i);
                colNames.add(colName);
                arrCols.add(new TableColumnData(colName, 100, 100, i - 1, true));
            }
            filler = new TableFiller(arrCols, arrTypes, table, true);
        } catch (SQLException ex) {
            logger.error(ex.toString());
        }
    }

    /**
     * TINYINT is not in this group, and no other group matches it, so it reaches the exception in
     * execQuery.
     */
    private boolean isInteger(int sqlType) {
        boolean result = false;
        if (sqlType == Types.INTEGER || sqlType == Types.BIGINT
                || sqlType == Types.SMALLINT) {
            result = true;
        }
        return result;
    }

    private boolean isArray(int sqlType) {
        boolean result = false;
        if (sqlType == Types.ARRAY) {
            result = true;
        }
        return result;
    }

    /**
     * REAL and NUMERIC are not matched here.
     */
    private boolean isDouble(int sqlType) {
        boolean result = false;
        if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
            result = true;
        }
        return result;
    }

    /**
     * Also true for CHAR, so CHAR columns are read as text.
     */
    private boolean isString(int sqlType) {
        boolean result = false;
        if (sqlType == Types.VARCHAR || sqlType == Types.CHAR) {
            result = true;
        }
        return result;
    }

    /**
     * BIT columns are treated as booleans along with BOOLEAN.
     */
    private boolean isBoolean(int sqlType) {
        boolean result = false;
        if (sqlType == Types.BOOLEAN || sqlType == Types.BIT) {
            result = true;
        }
        return result;
    }
}
