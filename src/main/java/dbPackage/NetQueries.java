/*
 * Reads and prunes one associative network stored as two tables: a node table of key and name, and
 * a connection table of stimulus, response, frequency and probability columns. The NetTypes value
 * given to the constructor picks both the table names and the column names, so every query here is
 * built from that one choice. Each read method runs its query through db and then drains it with
 * db.next() before returning, so the cursor state lives in db and calls must not be interleaved.
 * checkNetIntegrity combines getConsMap and getNodesObjMap to compare connections against nodes,
 * and cutFreeNodes deletes nodes that no connection refers to.
 */
package dbPackage;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jalmeTec.GrammarQueries;

import ralraDex.Connection;
import ralraDex.Connection_Interface;
import ralraDex.Node;
import ralraDex.Node_Interface;

import utils.MyFuncs;

/**
 * Класс - прослойка для разных типов запросов
 */
public class NetQueries {

    /**
     * Shared query helper; every method here issues its SQL and reads its rows through this one
     * object.
     */
    private DatabaseFunc db;
    /**
     * Fixed at construction; selects the tables and columns for every query.
     */
    private NetTypes type;

    public NetTypes getType() {
        return type;
    }

    /**
     * Типы обрабатываемых сетей
     */
    public enum NetTypes {

        RAW, PREPARE_LEM, NORM_RAW, LEMMATIZED;

        /**
         * Возвращает соответствующий сети тип данных грамматики
         */
        public GrammarQueries.LemType getLemType() {
            // RAW and NORM_RAW map to the raw grammar type, and PREPARE_LEM and LEMMATIZED map to
            // the lemma type; no current constant reaches the default branch.
            switch (this) {
                case RAW:
                    return GrammarQueries.LemType.RAW;
                case PREPARE_LEM:
                    return GrammarQueries.LemType.LEM;
                case LEMMATIZED:
                    return GrammarQueries.LemType.LEM;
                case NORM_RAW:
                    return GrammarQueries.LemType.RAW;
                default:
                    throw new UnsupportedOperationException("Unsupported netType[" + NetQueries.class + "]");
            }
        }

        public String getDataFieldsList() {
            // Joins the four column names in a fixed order, e.g. NORM_RAW gives "stim, reak, freq,
            // prob" and the other types give "stim, reak, freq, norm_freq".
            return stimField() + ", " + reakField() + ", " + freqField() + ", " + probField();
        }

        public String connTable() {
            String table = "";
            // Each type keeps its connections in its own table, which pairs with the node table
            // returned by nodesTable().
            switch (this) {
                case RAW:
                    table = "net";
                    break;
                case PREPARE_LEM:
                    table = "lem_net";
                    break;
                case LEMMATIZED:
                    table = "norm_lconns";
                    break;
                case NORM_RAW:
                    table = "norm_conns";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return table;
        }

        public String nodesTable() {
            String table = "";
            // Must stay in step with connTable(), because cutFreeNodes and getActiveNodesMap match
            // rows of the two tables against each other.
            switch (this) {
                case RAW:
                    table = "nodes";
                    break;
                case PREPARE_LEM:
                    table = "lem_nodes";
                    break;
                case LEMMATIZED:
                    table = "norm_lemms";
                    break;
                case NORM_RAW:
                    table = "norm_wf";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return table;
        }

        public String stimField() {
            String field = "";
            // All four types currently share the column name stim; the same holds for reak and
            // freq below.
            switch (this) {
                case RAW:
                case NORM_RAW:
                    field = "stim";
                    break;
                case PREPARE_LEM:
                    field = "stim";
                    break;
                case LEMMATIZED:
                    field = "stim";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return field;
        }

        public String reakField() {
            String field = "";
            switch (this) {
                case RAW:
                case NORM_RAW:
                    field = "reak";
                    break;
                case PREPARE_LEM:
                    field = "reak";
                    break;
                case LEMMATIZED:
                    field = "reak";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return field;
        }

        public String freqField() {
            String field = "";
            switch (this) {
                case RAW:
                case PREPARE_LEM:
                case LEMMATIZED:
                case NORM_RAW:
                    field = "freq";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return field;
        }

        public String probField() {
            String field = "";
            // Only NORM_RAW stores its probability in a column named prob; the other types use
            // norm_freq.
            switch (this) {
                case RAW:
                case PREPARE_LEM:
                case LEMMATIZED:
                    field = "norm_freq";
                    break;
                case NORM_RAW:
                    field = "prob";
                    break;
                default:
                    throw new UnsupportedOperationException("Неверный тип ассоциативной сети[" + NetQueries.class + "]");
            }
            return field;
        }
    }

    /**
     * Класс - обертка для функций чтения разных типов ассоциативных сетей
     *
     * @param db - функция доступа к БД
     * @param type - тип подготовки сети
     */
    public NetQueries(DatabaseFunc db, NetTypes type) {
        this.db = db;
        this.type = type;
    }

    /**
     * Проверяет на отсутствие концепций, которые не упоминаются в сочетаемости
     * и сочетаемостей, у которых одного из компонент нет в концепциях
     */
    public boolean checkNetIntegrity() {
        boolean res = true;
        // Collects every node key reached from a connection, for the coverage check below.
        HashSet<Integer> nodesInCons = Sets.newHashSet();
        HashMap<Integer, Connection_Interface> consMap = getConsMap();
        HashMap<Integer, Node_Interface> nodesMap = getNodesObjMap();
        // Stops at the first connection whose stimulus or response key is absent from the node
        // table, so only that one is reported and nodesInCons is left partial.
        for (Connection_Interface con : consMap.values()) {
            if (!nodesMap.containsKey(con.getStim())) {
                res = false;
                if (MyFuncs.SHOW_DEBUG) {
                    System.out.println("Среди узлов нет указанного в связи " + String.valueOf(con.getStim()));
                }
                break;
            } else if (!nodesMap.containsKey(con.getReak())) {
                res = false;
                if (MyFuncs.SHOW_DEBUG) {
                    System.out.println("Среди узлов нет указанного в связи " + String.valueOf(con.getReak()));
                }
                break;
            } else {
                nodesInCons.add(con.getStim());
                nodesInCons.add(con.getReak());
            }
        }
        // Only RAW and PREPARE_LEM also require every node to be used by some connection, so the
        // key sets must match in size and content. Example: nodes {1,2,3} and one connection 1->2
        // give nodesInCons {1,2}, sizes 3 and 2, so the result is false; for LEMMATIZED or
        // NORM_RAW the same data passes.
        if (type == NetTypes.RAW || type == NetTypes.PREPARE_LEM) {
            if (nodesMap.keySet().size() != nodesInCons.size() || !nodesMap.keySet().containsAll(nodesInCons)) {
                res = false;
                if (MyFuncs.SHOW_DEBUG) {
                    System.out.println("Множество узлов и ссылок на них несовпадают.");
                }
            }
        }
        return res;
    }

    public void cutFreeNodes() throws SQLException {
        // A node row is deleted only when no connection names its key as stimulus and none names
        // it as response; the subqueries refer to the outer row through nodesTable().key, and
        // LIMIT 1 stops each one at the first match.
        db.execSQL("DELETE FROM " + type.nodesTable()
                + " WHERE NOT EXISTS(SELECT key FROM " + type.connTable() + " WHERE " + type.stimField() + " = " + type.nodesTable() + ".key LIMIT 1) "
                + " AND NOT EXISTS(SELECT key FROM " + type.connTable() + " WHERE " + type.reakField() + " = " + type.nodesTable() + ".key LIMIT 1)");
    }

    /**
     * Получает полный список концепций для сети
     */
    public HashMap<Integer, String> getNodes() {
        // If a key repeats in the table, the map keeps the name from the last row read.
        HashMap<Integer, String> nodesMap = Maps.newHashMap();
        db.querySQL("SELECT key, name FROM " + type.nodesTable());
        while (db.next()) {
            nodesMap.put(db.getKey(), db.getName());
        }
        return nodesMap;
    }

    /**
     * Получает из таблицы концепций с данным типом сети всех, кто не является
     * ничейными.
     *
     * @return - словарь ключ-название
     */
    public HashMap<Integer, String> getActiveNodesMap() {
        HashMap<Integer, String> nodesMap = Maps.newHashMap();
        // UNION merges and de-duplicates the stimulus and response columns, so a node is returned
        // once even when it appears on both sides of many connections.
        String query = "SELECT key, name from " + type.nodesTable() + " WHERE key IN("
                + " SELECT " + type.stimField() + " as node FROM " + type.connTable()
                + " UNION SELECT " + type.reakField() + " as node FROM " + type.connTable() + ");";
        db.querySQL(query);
        while (db.next()) {
            nodesMap.put(db.getKey(), db.getName());
        }
        return nodesMap;
    }

    /**
     * Получает полный список концепций для сети
     */
    public HashMap<Integer, Node_Interface> getNodesObjMap() {
        HashMap<Integer, Node_Interface> nodesMap = Maps.newHashMap();
        db.querySQL("SELECT key, name FROM " + type.nodesTable());
        while (db.next()) {
            // Same query as getNodes, but each row is wrapped in a Node and stored under that
            // node's own getKey().
            Node node = new Node(db.getKey(), db.getName());
            nodesMap.put(node.getKey(), node);
        }
        return nodesMap;
    }

    /**
     * Получает список всех стимулов.
     *
     * @return - список ключей концепций
     */
    public ArrayList<Integer> getStimKeys() {
        // DISTINCT removes repeated stimuli, and the column is then read back under the same name
        // it was selected by.
        db.querySQL("SELECT DISTINCT " + type.stimField() + " FROM " + type.connTable());
        return db.getIntegerArray(type.stimField());
    }

    /**
     * Получает список всех ответов.
     *
     * @return - список ключей концепций
     */
    public ArrayList<Integer> getReakKeys() {
        db.querySQL("SELECT DISTINCT " + type.reakField() + " FROM " + type.connTable());
        return db.getIntegerArray(type.reakField());
    }

    /**
     * Возвращает все связи для текущего типа сети
     *
     * @return - список связей
     */
    public ArrayList<Connection> getCons() {
        ArrayList<Connection> cons = Lists.newArrayList();
        // Columns are read by name, so SELECT * only needs the table to hold key plus the type's
        // stim, reak, freq and probability columns.
        db.querySQL("SELECT * FROM " + type.connTable());
        while (db.next()) {
            Connection con = new Connection(db.getKey(), db.getInt(type.stimField()), db.getInt(type.reakField()), db.getInt(type.freqField()), db.getDouble(type.probField()));
            cons.add(con);
        }
        return cons;
    }

    /**
     * Получает словарь всех связей текущего типа сети, где ключ - это
     * идентификатор связи, а значение - она сама
     */
    public HashMap<Integer, Connection_Interface> getConsMap() {
        HashMap<Integer, Connection_Interface> cons = Maps.newHashMap();
        // Same row mapping as getCons, but indexed by connection key for lookups such as the one
        // in checkNetIntegrity.
        db.querySQL("SELECT * FROM " + type.connTable());
        while (db.next()) {
            Connection con = new Connection(db.getKey(), db.getInt(type.stimField()), db.getInt(type.reakField()), db.getInt(type.freqField()), db.getDouble(type.probField()));
            cons.put(con.getKey(), con);
        }
        return cons;
    }

    /**
     * Works on an already loaded map, so the database is not queried again; HashMultimap stores a
     * connection only once under a given stimulus if an equal one is already there.
     */
    public HashMultimap<Integer, Connection_Interface> getConsGroupByStim(HashMap<Integer, Connection_Interface> consMap) {
        HashMultimap<Integer, Connection_Interface> groupedCons = HashMultimap.create();
        // The stimulus is read from each connection, so each stimulus maps to all of its connections.
        for (Integer key : consMap.keySet()) {
            Connection_Interface con = consMap.get(key);
            groupedCons.put(con.getStim(), con);
        }
        return groupedCons;
    }

    /**
     * Получает ключи всех связей
     */
    public ArrayList<Integer> getConsKeys() {
        db.querySQL("SELECT DISTINCT key FROM " + type.connTable());
        return db.getIntegerArray("key");
    }

    /**
     * Получает данную конкретную связь для данной сети
     */
    public Connection getCon(Integer key) {
        Connection simple = null;
        // Only the first row is used, and when no row has this key the method returns null.
        db.querySQL("SELECT DISTINCT * FROM " + type.connTable() + " WHERE key = " + String.valueOf(key));
        if (db.next()) {
            simple = new Connection(key, db.getInt(type.stimField()), db.getInt(type.reakField()), db.getInt(type.freqField()), db.getDouble(type.probField()));
        }
        return simple;
    }

    /**
     * По ключу находит название концепции для данной сети
     */
    public String getNode(Integer key) {
        // Returned unchanged when no node has this key, so callers cannot tell a missing node from
        // one literally named NO DATA.
        String name = "NO DATA";
        db.querySQL("SELECT name FROM " + type.nodesTable() + " WHERE key = " + String.valueOf(key));
        if (db.next()) {
            name = db.getName();
        }
        return name;
    }
}
