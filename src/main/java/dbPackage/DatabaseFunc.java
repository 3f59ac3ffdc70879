/*
 * Wraps one JDBC connection to a PostgreSQL database and offers queries built from strings, bulk
 * COPY through temporary files, calls to stored functions, and helpers that encode text and
 * integer arrays. The constructor creates one scrollable read-only Statement that execSQL,
 * execBatch and the single-argument querySQL share, while the varargs querySQL uses a separate
 * PreparedStatement. Either query form replaces the single current ResultSet, so callers run a
 * query, step with next or first, and read columns with the getters before starting another;
 * syncSequence and addLemma also query. getString and getProposUnits undo the symbol markers that
 * code and codeYo insert. SQL failures are logged and rethrown unchecked, except in execBatch,
 * which returns false.
 */
package dbPackage;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.CollectionUtils;
import utils.FileFuncs;

public class DatabaseFunc {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseFunc.class);


    /**
     * Used to prepare parameterized statements; closeConnection closes it, after which every query
     * method fails.
     */
    private final Connection conn;

    /**
     * Scroll-insensitive so that first() can rewind the results of its queries.
     */
    private Statement st;

    /**
     * Last prepared statement, kept only so the next parameterized query can close it.
     */
    private PreparedStatement pst;

    /**
     * Current result set that next, first and every getter read; each query replaces it.
     */
    private ResultSet rs;

    public static final String retush = "ретушь";
    public static final String recept = "рецепт";




    /**
     * Trims the text, folds Ё/ё to Е/е and swaps %, ', " and ; for marker tokens, so the result
     * can sit inside single quotes in SQL text; null becomes an empty string. Example: " Ёж's; "
     * becomes "Еж@qtss@comma". decodeSymbols restores the four symbols but not the letter folding.
     */
    public static String code(String text) {
        if (text == null) {
            text = new String();
        } else {
            text = text.trim().replace("Ё", "Е").replace("ё", "е").replace("%", "@prs").replace("'", "@qts").replace("\"", "@dqts").replace(";", "@comma");
        }

        return text;
    }

    /**
     * Same as code but leaves Ё and ё unchanged.
     */
    public static String codeYo(String text)
    {
        if (text == null) {
            text = new String();
        } else {
            text = text.trim().replace("%", "@prs").replace("'", "@qts").replace("\"", "@dqts").replace(";", "@comma");
        }

        return text;
    }

    /**
     * Reverses the markers of code and codeYo and trims; a null argument yields an empty string.
     */
    public static String decodeSymbols(@NotNull String text)
    {
        if (text == null) {
            text = new String();
        } else {
            text = text.trim().replace("@prs", "%").replace("@qts", "'").replace("@dqts", "\"").replace("@comma", ";");
        }

        return text;
    }



    /**
     * Wraps a single key as an array literal: 5 gives {5}.
     */
    public static String forPosgresArray(int key) {
        return new StringBuilder("{").append(key).append("}").toString();
    }

    //для PostgreSQL в кавычках
    public static String forPostgresQuoted(Collection<Integer> keys) {
        // Joins the keys with commas inside braces and single quotes, ready to embed in SQL text:
        // [1, 2] gives '{1,2}', an empty collection gives '{}'. A null element fails on unboxing.
        StringBuilder res = new StringBuilder();
        for (int key : keys) {
            if (res.length() == 0) {
                res.append(key);
            } else {
                res.append(",").append(key);
            }
        }
        return res.insert(0, "\'{").append("}\'").toString();
    }

    //для PostgreSQL
    public static String forPostgres(Collection<Integer> keys) {
        // Same join without the quotes: [3, 4] gives {3,4}.
        StringBuilder res = new StringBuilder();
        for (int key : keys) {
            if (res.length() == 0) {
                res.append(key);
            } else {
                res.append(",").append(key);
            }
        }
        return res.insert(0, "{").append("}").toString();
    }



    /**
     * Appends each unit's toString preceded by #, so two units give #u1#u2. Returns an empty
     * string for null input, and also for an empty list or any list where no unit has a positive
     * sym.
     */
    public static String encode(List<PUnit> units)
    {
        if (units == null) {
            return "";
        }
        final StringBuilder res = new StringBuilder();
        boolean notPrefix = true;
        boolean notTokenized = true;
        for (PUnit unit : units) {
            if (notPrefix) {
                res.append("#");
            }
            res.append(unit);
            if ((unit.getSym() != null)&&(unit.getSym() > 0)) {
                notTokenized = false;
            }
        }
        if (notTokenized) {
            return "";
        }

        return res.toString();
    }

    /**
     * Splits on # and builds one unit per piece, dropping pieces for which newInstanceFromPattern
     * returns null; a string starting with # also passes a leading empty piece to it.
     */
    public static List<PUnit> decode(String patterns)
    {
        List<PUnit> units = Lists.newArrayList();
        String[] arr = patterns.split("#");
        for (String pattern : arr) {
            PUnit unit = PUnit.newInstanceFromPattern(pattern);
            if (unit != null) {
                units.add(unit);
            }
        }
        return units;
    }


    /**
     * COPY with a file name is run by the PostgreSQL server, so the temporary path must be
     * reachable by the server process. destFields is appended directly to destTable, so "t" with
     * "(a,b)" gives t(a,b). After loading, sync_sequence runs on the destination's key column.
     */
    public void viaFile(String tableFieldsSource, String destTable, String destFields)
    {
        File f = FileFuncs.generateTemporaryFile();
        execSQL("COPY " + tableFieldsSource  + " TO '" + f + "' DELIMITER ';'");
        execSQL("COPY " + destTable + destFields + " FROM '" + f + "' DELIMITER ';'");
        syncTable(destTable);
        f.delete();
    }

    /**
     * Calls sync_sequence for the key column through execSQL, so its result is not read.
     */
    public void syncTable(String table)
    {
        execSQL("SELECT sync_sequence('"+ table + "','key');");
    }

    /**
     * The statement is created once here and reused by every unparameterized call, so the
     * connection must stay open for the life of this object.
     */
    public DatabaseFunc(Connection conn) throws SQLException {
        this.conn = conn;
        st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }



    public void writeViaFile(String table_and_fields, StringBuilder data)
    {
        // The table name is the text before the first '(': "words (key, name)" gives "words".
        // Input without '(' makes substring throw.
        String table = table_and_fields.substring(0, table_and_fields.indexOf("(")).trim();

        File f = FileFuncs.generateTemporaryFile();
        try {
            // The buffer is written in one piece, so rows must already use ; between fields and
            // the word null for SQL NULL, matching the COPY options below.
            BufferedWriter bw = FileFuncs.createBufferedWriter(f, FileFuncs.EncType.DirectImport, false);
            bw.write(data.toString());
            bw.flush();
            bw.close();
        } catch (IOException ex) {
            logger.error(ex.toString());
            throw new IllegalStateException("Ошибка при заполнении временного файла " + f + "[" + ex.getMessage() + "]");
        }

        // The server reads this file, as with viaFile.
        String query = "COPY " + table_and_fields + " FROM '" + f + "' DELIMITER ';'  NULL as \'null\';";
        execSQL(query);
        syncSequence(table);
        f.delete();
    }


    /**
     * LIKE wildcard for any run of characters; code replaces a literal % in text, so it never acts
     * as this wildcard.
     */
    public static String anyString()
    {
        return "%";
    }

    /**
     * LIKE wildcard for exactly one character; code leaves _ unchanged.
     */
    public static String anySymbol()
    {
        return "_";
    }

    public void truncTable(String table) throws SQLException {
        execSQL("TRUNCATE TABLE " + table);
    }

    public boolean syncSequence(String table){
        return syncSequence(table, "key");
    }

    /**
     * Goes through querySQL, so the current result set is replaced by this call's result; returns
     * true or throws.
     */
    public boolean syncSequence(String table, String field) {
        return querySQL("SELECT sync_sequence('" + table + "','" + field + "');");
    }

    public void runStoredFunc(String funcName) throws SQLException {
        execSQL("SELECT " + funcName + "();");
    }

    /**
     * Trims and codes the name, calls the stored function addLemma and returns the key column of
     * its first row, throwing IllegalStateException when no row comes back. Because code replaces
     * every single quote, the name can be placed between quotes in the SQL text. A null name
     * throws on trim.
     */
    public int addLemma(String baseName, String flag) {
        int res = - 1;
        baseName = code(baseName.trim());
        querySQL("SELECT addLemma('" + baseName + "') AS key");
        if (next()) {
            res = getInt("key");
        } else {
            throw new IllegalStateException("Ошибка создания леммы");
        }
        return res;
    }

    /**
     * Drains the remaining rows of the current result set from the cursor's position, so rows
     * already passed by next are not included.
     */
    public ArrayList<Integer> getIntegerArray(String field)
    {
        ArrayList<Integer> arr = Lists.newArrayList();
        while (next()) {
            arr.add(getInt(field));
        }
        return arr;
    }

    public ArrayList<Integer> getKeys(String tableName, String colName, String value)
    {
        ArrayList<Integer> arr = Lists.newArrayList();
        // value is concatenated as is, so a text value must carry its own SQL quotes, for example
        // "'abc'".
        querySQL("SELECT key FROM " + tableName + " WHERE " + colName + " = " + value);
        while (next()) {
            arr.add(getInt("key"));
        }
        return arr;
    }

    public int getCount(String tableName)
    {
        // Stays -1 only if the count query yields no row.
        int res = -1;
        querySQL("SELECT COUNT(*) AS cnt FROM " + tableName + ";");
        if (next()) {
            res = getInt("cnt");
        }
        return res;
    }

    public void dropTable(String name)
    {
        execSQL("DROP TABLE IF EXISTS " + name + ";");
    }

    public void dropIndex(String name)
    {
        execSQL("DROP INDEX IF EXISTS " + name + ";");
    }

    /**
     * Returns true or throws, never false.
     */
    public boolean closeConnection() {
        boolean res = true;
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return res;
    }

    /**
     * Returns true or throws, never false. Running a query on the shared statement closes the
     * result set of its previous query, so read that one fully first.
     */
    public boolean querySQL(String sql) {
        boolean res = false;
        try {
            rs = st.executeQuery(sql);
            res = true;
        } catch (SQLException ex) {
            StringBuilder sb = new StringBuilder("SQL: ").append(sql).append("EX:").append(ex.toString());
            logger.error(sb.toString());
            throw new RuntimeException(sb.toString());
        }
        return res;
    }

    /**
     * Like querySQL(String), with the values bound to the ? of sql in order; the rows are read
     * through next and the getters. The previous statement of this kind is closed.
     */
    public boolean querySQL(String sql, Object... params) {
        try {
            // Closing the old prepared statement also closes a result set it produced. A call with
            // only sql and no extra arguments resolves to querySQL(String) instead.
            if (pst != null) {
                pst.close();
            }
            pst = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // JDBC parameter indexes start at 1, so params[0] binds the first ?.
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            rs = pst.executeQuery();
        } catch (SQLException ex) {
            StringBuilder sb = new StringBuilder("SQL: ").append(sql).append("EX:").append(ex.toString());
            logger.error(sb.toString());
            throw new RuntimeException(sb.toString());
        }
        return true;
    }





    /**
     * Adds every query to the shared statement's batch and runs them together; returns false if
     * the driver marks any entry EXECUTE_FAILED or throws. After an exception the batch is cleared
     * so the next call starts empty, and a failure to clear it is rethrown.
     */
    public boolean execBatch(ArrayList<String> queryArr) {
        boolean result = true;
        try {
            for (int i = 0; i < queryArr.size(); i++) {
                String query = queryArr.get(i);
                st.addBatch(query);
            }
            int[] res = st.executeBatch();
            for (int i = 0; i < res.length; i++) {
                if (res[i] == Statement.EXECUTE_FAILED) {
                    result = false;
                }
            }
        } catch (SQLException ex) {
            logger.error("Ex: {}, SQL: {}", ex.toString(), CollectionUtils.collectToString(queryArr, ", "));
            result = false;
            try {
                st.clearBatch();
            } catch (SQLException ex1) {
                logger.error("Ex: {}, SQL: {}", ex1.toString(), CollectionUtils.collectToString(queryArr, ", "));
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    /**
     * For statements whose result is not read; an SQL error becomes a RuntimeException whose
     * message holds the error and the SQL text.
     */
    public void execSQL(String sql) {
        try {
            st.execute(sql);
        } catch (SQLException ex) {
            String msg = new StringBuilder("EX: ").append(ex).append(" SQL: ").append(sql).toString();
            logger.error(msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Returns false before any query has run.
     */
    public boolean next() {
        boolean res = false;
        try {
            if (rs != null) {
                res = rs.next();
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return res;
    }

    /**
     * Rewinding works because both statements produce scroll-insensitive results; false when there
     * are no rows or no query has run.
     */
    public boolean first() {
        boolean res = false;
        try {
            if (rs != null) {
                res = rs.first();
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return res;
    }

    public ResultSetMetaData getMeta() {
        ResultSetMetaData meta = null;
        try {
            // Needs a prior query, since rs is not checked for null here.
            meta = rs.getMetaData();
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return meta;
    }
    //готовит "строку-массив" (вид: {1,2,3,4,...}) к переводу в массив типа Integer
    public static List<Integer> decodePostgresArr(String str) {
        // Parses an array in text form: "{1,2,3}" gives [1, 2, 3], while "" and "{}" give an empty
        // list. Elements must be plain integers; nested arrays, NULL elements or spaces make
        // Integer.valueOf throw NumberFormatException.
        if (str.isEmpty()) {
            return Lists.newArrayList();
        }
        //убираем скобки:
        str = str.substring(1, str.length() - 1);
        if (str.isEmpty()) {
            return Lists.newArrayList();
        }
        //разбиваем по запятой
        String[] arr = str.split(",");
        List<Integer> res = Lists.newArrayListWithCapacity(arr.length);
        for (String val : arr) {
            res.add(Integer.valueOf(val));
        }
        return res;
    }

    public List<Integer> getIntArr(String rowName) {
        List<Integer> arr;
        try {
            String str = rs.getString(rowName);
            // SQL NULL is treated as an empty array.
            if (str == null) {
                str = "";
            }
            arr = decodePostgresArr(str);
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new IllegalStateException("Ошибка при запросе массива из БД (rowName =" + rowName + ").");
        }
        return arr;
    }

    /**
     * Same as getIntArr(String) but by 1-based column index.
     */
    public List<Integer> getIntArr(int rowIndex) {
        List<Integer> arr;
        try {
            String str = rs.getString(rowIndex);
            if (str == null) {
                str = "";
            }
            arr = decodePostgresArr(str);
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new IllegalStateException("Ошибка при запросе массива из БД (rowIndex =" + rowIndex + ").");
        }
        return arr;
    }

    public String getString(String rowName) {
        String value;
        try {
            value = rs.getString(rowName);
            // SQL NULL becomes an empty string; other values are trimmed and have the markers of
            // code turned back into symbols.
            if (value == null) {
                value = new String();
            } else {
                value = decodeSymbols(value);
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return value;
    }

    public Timestamp getTime(String rowName) {
        Timestamp value;
        try {
            value = rs.getTimestamp(rowName);
            if (value == null) {
                // SQL NULL becomes the epoch instant instead of null.
                value = new Timestamp(0l);
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return value;
    }

    /**
     * Undoes the symbol markers, then splits the text with decode; SQL NULL is decoded from an
     * empty string.
     */
    public List<PUnit> getProposUnits(String rowName) {
        String pattern;
        try {
            pattern = rs.getString(rowName);
            if (pattern == null) {
                pattern = new String();
            } else {
                pattern = decodeSymbols(pattern);
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return decode(pattern);
    }

    public String getString(int rowIndex) {
        String value;
        try {
            value = rs.getString(rowIndex);
            if (value == null) {
                value = new String();
            } else {
                value = decodeSymbols(value);
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
        return value;
    }

    /**
     * Reads the column named name, decoded like getString.
     */
    public String getName() {
        return getString("name");
    }

    /**
     * SQL NULL reads as false, as JDBC getBoolean defines.
     */
    public boolean getBool(String rowName) {
        try {
            return rs.getBoolean(rowName);
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
    }

    public boolean getBool(int rowIndex) {
        try {
            return rs.getBoolean(rowIndex);
        } catch (SQLException ex) {
            logger.error(ex.toString());
            throw new RuntimeException(ex);
        }
    }

    /**
     * SQL NULL reads as 0.0.
     */
    public double getDouble(String rowName) {
        try {
            return rs.getDouble(rowName);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public double getDouble(int rowIndex) {
        try {
            return rs.getDouble(rowIndex);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * SQL NULL reads as 0.
     */
    public int getInt(String rowName) {
        try {
            return rs.getInt(rowName);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The primitive from getLong is boxed, so the result is never null; SQL NULL reads as 0.
     */
    @NotNull
    public Long getLong(String rowName) {
        try {
            return rs.getLong(rowName);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public int getInt(int rowIndex) {
        try {
            return rs.getInt(rowIndex);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the key column of the current row.
     */
    public int getKey() {
        return getInt("key");
    }
}
