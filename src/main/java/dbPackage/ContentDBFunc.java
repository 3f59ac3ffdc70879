package dbPackage;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ralraDex.Lemma;
import ralraDex.WF;

/**
 * Основные функции для работы с базой данных содержания словарей
 */
public class ContentDBFunc extends DatabaseFunc { 

    private static final Logger LOG = LoggerFactory.getLogger(ContentDBFunc.class);
    private LemDataFunc ldb;
    private final SQLSnippetReader snippets;
    /**
     * Types of SQL-snippets
     */
    public enum DBElementType {

        FUNC,
        TABLE,
        QUERY,
        EXECUTION
    }

    /**
     * Types of nearness
     */
    public enum STIM_REAK_TYPE {

        /**
         * signDirection ignores the constant it is called on: it returns false for STIMUL and true
         * for REACTION.
         */
        STIMUL, REACTION;

        /**
         * Assotiation streight or reversed
         *
         * @param type
         * @return
         */
        public boolean signDirection(STIM_REAK_TYPE type) {
            if (type == STIMUL) {
                return false;
            } else {
                return true;
            }
        } // signDirection(STIM_REAK_TYPE type) 
    }

    /**
     * Reads every row of basics; the third Lemma argument is always empty here.
     */
    public ArrayList<Lemma> getLemms() {
        ArrayList<Lemma> lemms = Lists.newArrayList();
        querySQL("SELECT * from basics");
        while (next()) {
            lemms.add(new Lemma(getInt("key"), getString("name"), ""));
        }
        return lemms;
    }

    public ArrayList<WF> getWFs() {
        ArrayList<WF> wfs = Lists.newArrayList();
        querySQL("SELECT * from wordforms");
        while (next()) {
            wfs.add(new WF(getInt("key"), getInt("base"), getString("name")));
        }
        return wfs;
    }

    @NotNull
    public static ContentDBFunc createForTest() throws SQLException {
        return create(true);
    }

    @NotNull
    public static ContentDBFunc createForWork() throws SQLException {
        return create(false);
    }

    /**
     * Normally user can't create db_func
     * Just use createForTest or createForWork
     */
    @NotNull
    private static ContentDBFunc create(boolean forTest) throws SQLException {
        // Each call builds a new Spring context to obtain the snippet reader and closes it.
        final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
        final SQLSnippetReader snippetsReader = (SQLSnippetReader) context.getBean("sqlSnippets");
        context.close();
        final Connection conn = BoneConnectionPool.getConnection();
        // forTest is currently not used: both variants get the same connection
        return new ContentDBFunc(conn, snippetsReader);
    }

    private ContentDBFunc(Connection conn, SQLSnippetReader snippetReader) throws SQLException {
        super(conn); 
        snippets = snippetReader;
        // snippets is assigned first, and LemDataFunc receives this object while its constructor
        // is still running.
        ldb = new LemDataFunc(this); 
    }

    /**
     * Return functions for working with lemmas and other norm data 
     * @return 
     */
    public LemDataFunc lem() {
        return ldb;
    }

    /**
     * Executes snippet with sectionID kind of EXECUTION
     * @return true and executes snippet if snippet found
     */
    public boolean execSection(String sectionID) throws SQLException {
        String query = snippets.getSection(DBElementType.EXECUTION, sectionID);
        // An empty snippet counts as not found; nothing is sent to the database and the caller
        // gets false.
        if (query.isEmpty()) {
            return false;
        }
        execSQL(query);
        return true;
    }
    /**
     * Executes table creation snippet with type TABLE
     * @return true and table is created if snippet with this name found
     */
    public boolean createTable(String sectionID) throws SQLException {
        String query = snippets.getSection(DBElementType.TABLE, sectionID);
        if (query.isEmpty()) {
            return false;
        }
        execSQL(query);
        return true;
    }

    /**
     * Performs snippet with type QUERY and sectionID
     * If snippet exist, executes it with querySQL and returns result 
     * @param sectionID
     * @return false if snippet not found or query not created
     */
    public boolean querySection(String sectionID) {
        boolean status = false;
        String query = snippets.getSection(DBElementType.QUERY, sectionID);
        // Returns querySQL's status only when a snippet exists; otherwise false.
        if (!query.isEmpty()) {
            status = querySQL(query);
        }
        return status;
    }
    
    /**
     * Creates table, function or complex query with given type and name  
     * @param type - type of recreated element
     * @param name - name of recreated element
     */
    public void createDBElement(DBElementType type, String name) throws SQLException{
        String sql = snippets.getSection(type, name);
        // Unlike execSection and createTable, a missing snippet here throws RuntimeException
        // instead of returning false.
        if (sql.length() > 0) { 
            execSQL(sql);
        } else {
            throw new RuntimeException("Can't find SQL-snippet " + name);
        }
    }
    
    /**
     * For given set of names check if some of it absence in existed set 
     * if yes, then recreate element via snippets lib 
     * updateAll -- if true, all given elements will be recreated 
    */
    private void createNotExisted(Set<String> allNames, ImmutableSet<String> myNames, DBElementType type, boolean updateAll) throws SQLException {
        for(String name: myNames){
            // With updateAll set, every name in myNames is recreated even if present. Callers
            // lower-case allNames so they match the lower-case names in myNames.
            if (!allNames.contains(name) || updateAll) {
                createDBElement(type, name);
            }
        }
    }
    
    /**
     * Check existance of my functions, in dbase  
     */
    public void checkExistance_Of_Funcs(boolean updateAnyway) throws SQLException {
        // Only routines in the public schema are checked; ILIKE matches the schema name regardless
        // of case.
        querySQL("SELECT routine_name FROM information_schema.routines WHERE routine_schema ILIKE 'public';");
        Set<String> funcsInDB = Sets.newHashSet();
        while(super.next()){
             funcsInDB.add(super.getString("routine_name").toLowerCase());
        }
        // Overloaded functions share one name, so any one routine with that name counts as
        // present.
        ImmutableSet<String> myFuncs = ImmutableSet.of("addlemma", "sync_sequence");
        createNotExisted(funcsInDB, myFuncs, DBElementType.FUNC, updateAnyway);
    }
    
    /**
     * Return set of tables names in db
     */
    public Set<String> getTables() {
        Set<String> names = Sets.newHashSet();
        // The ORDER BY has no lasting effect because names are collected into a HashSet.
        String sql = "SELECT table_name FROM information_schema.tables WHERE table_type ILIKE 'base table' ORDER BY table_name;";
        super.querySQL(sql);
        while (super.next()) {
            names.add(super.getString("table_name").toLowerCase());
        }
        return names;
    }
    
    /**
     * Check existance of my tables, in dbase   
     */
    public void checkExistance_Of_Tables(boolean updateAnyway) throws SQLException {  
        Set<String> tableNames = getTables();
        // ImmutableSet keeps this order, so missing tables are created in the order listed.
        ImmutableSet<String> myElems = ImmutableSet.of(
                "affix", "basics", "areas", "methods", "figures", "nodes", "net", "wordforms",
                "norm_lemms", "norm_wf", "pcsg_sym", "pcsg_rules", "pcsg_lsym", "stop_words",
                "pcsg_lrules", "pcsg_rec", "pcsg_lrec", "pcsg_synset", "ir_stats");        
        createNotExisted(tableNames, myElems, DBElementType.TABLE, updateAnyway);
    }
    
    /**
     * Returns the given tables that have no rows in them
    */
    public Set<String> emptyTables(Collection<String> tables){
        Set<String> emptyTables = Sets.newHashSet();
        for(String table :tables){
            // The table name is placed into the query text as given.
            querySQL("SELECT count(*) FROM " + table);
            // PostgreSQL names the count(*) column "count". Only tables counted as zero are
            // collected; a table whose query returns no row is left out.
            if(next() && getInt("count") <= 0){
                emptyTables.add(table);
            }
        }
        return emptyTables;
    }
    
    @Override
    public boolean closeConnection() {
       return super.closeConnection();
    }
} // класс ContentDBFunc
