/*
 * Keeps query result counts in the SQL table ir_stats, one row per formatted ID, and scopes
 * queries to the domain of its entity factory. Rows with a negative docs_count are pending work:
 * poll hands out the one requested longest ago and stamps it, and reportResult later writes the
 * real count. Each read runs querySQL and then reads the row held by cdb through next and the
 * getters. The methods are synchronized so those steps cannot interleave on one instance.
 */
package ir;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.sql.SQLException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.DateTime;

import static dbPackage.DatabaseFunc.code;
import static utils.DateTime.msec;

public class CacheDB extends Cache implements RequestProvider {
    private final Logger logger = LoggerFactory.getLogger(CacheDB.class);
    private final ContentDBFunc cdb;
    private final FormattedRequest fr;
    private final CacheEntity.Factory factory;
    /**
     * Domain filter fragment built once from the factory's domain and appended to statements that
     * must see only this domain's rows.
     */
    private final String domSqlOption;

    private CacheDB(ContentDBFunc cdb, CacheEntity.Factory factory) {
        this.cdb = cdb;
        this.factory = factory;
        this.fr = new FormattedRequest();
        domSqlOption = "dom = '" + DatabaseFunc.code(factory.getDomain()) + "'";
    }

    public static CacheDB forBing(ContentDBFunc cdb) {
        CacheEntity.Factory factory = CacheEntity.Factory.forBing();
        return new CacheDB(cdb, factory);
    }


    public static CacheDB forTest(ContentDBFunc cdb) {
        CacheEntity.Factory factory = CacheEntity.Factory.forTest();
        return new CacheDB(cdb, factory);
    }

    public CacheEntity.Factory getRequestsFactory() {
        return factory;
    }


    /**
     * Deletes only this domain's rows, and logs a warning unless the domain is test.
     */
    @Override
    public synchronized void clear() {
        if(!factory.getDomain().equals("test"))
            logger.warn("Clean stats for domain " + factory.getDomain());
        cdb.execSQL("DELETE FROM ir_stats WHERE " + domSqlOption + ";");
    }


    @Override
    public synchronized void remove(CacheEntity.ID id) {
        cdb.execSQL("DELETE FROM ir_stats WHERE " + domSqlOption + " AND formatted = '" + code(fr.serialize(id)) + "'");
    }

    /**
     * Picks the pending row requested longest ago. With logRequest, its requested time becomes now
     * and is saved, which moves it behind the others: rows requested at 10 and 20 yield the 10 row
     * first, then the 20 row.
     */
    @Nullable
    public synchronized CacheEntity requestUnprocessed(boolean logRequest) {
        String query = "SELECT * FROM ir_stats WHERE " + domSqlOption + " AND docs_count < 0 ORDER BY requested ASC LIMIT 1";
        cdb.querySQL(query);
        CacheEntity request = readNext();
        if (request != null && logRequest) {
            request.setRequested(new Date());
            save(request);
        }
        return request;
    }

    /**
     * Reads at most the current row of the last query, and returns null when that query matched
     * nothing.
     */
    @Nullable
    private synchronized CacheEntity readNext() {
        CacheEntity request = null;
        if (cdb.next()) {
            String formatted = cdb.getString("formatted");
            Date created = DateTime.date(cdb.getLong("created"));
            Date requested = DateTime.date(cdb.getLong("requested"));
            Date crawled = DateTime.date(cdb.getLong("crawled"));
            request = factory.create(
                    fr.deserialize(formatted),
                    created,
                    requested,
                    crawled,
                    cdb.getInt("docs_count")
            );
        }
        return request;
    }

    /**
     * Replaces the row by deleting and then inserting, so a column the insert does not set, such
     * as comment, does not survive a save.
     */
    public synchronized void save(@NotNull CacheEntity request) {
        //По сути равносильно update
        cdb.execSQL("DELETE FROM ir_stats WHERE " + domSqlOption + " AND formatted = '" + code(fr.serialize(request.getID())) + "'");

        String query = "INSERT INTO ir_stats (formatted, dom, created, requested, crawled, docs_count)" +
                "VALUES('" + code(fr.serialize(request.getID())) + "'" +
                ", '" + code(request.getDomain()) + "'" +
                ", " + msec(request.getCreated()) +
                ", " + msec(request.getRequested()) +
                ", " + msec(request.getCrawled()) +
                ", " + request.getCount() +
                ");";

        cdb.execSQL(query); //TODO assert true check result
    }


    /**
     * Returns the stored count, negative for pending rows, which arrange in Cache treats as
     * unavailable.
     */
    @Nullable
    @Override
    public synchronized Integer getResults(CacheEntity.ID id) {
        CacheEntity entity = read(id);
        if(entity != null) return entity.getCount();
        return null;
    }


    @Nullable
    protected synchronized CacheEntity read(CacheEntity.ID id) {
        cdb.querySQL("SELECT * FROM ir_stats WHERE " + domSqlOption + " AND formatted = '" + code(fr.serialize(id)) + "';");
        return readNext();
    }


    public synchronized void writeComment(CacheEntity.ID id, String comment) throws SQLException {
        cdb.execSQL("UPDATE ir_stats SET comment = '" + code(comment) + "'" +
                " WHERE " + domSqlOption +
                " AND formatted = '" + code(fr.serialize(id)) + "' ");
    }

    /**
     * Considers only rows with a positive count, oldest crawl first; zero and pending rows are
     * skipped.
     */
    public synchronized CacheEntity getOldestCrawled() {
        String query = "SELECT * FROM ir_stats WHERE " + domSqlOption + " AND docs_count > 0 ORDER BY crawled ASC LIMIT 1";
        cdb.querySQL(query);
        return readNext();
    }

    @Nullable
    public synchronized Long getLastRequestTime() {
        cdb.querySQL("SELECT requested FROM ir_stats WHERE docs_count > 0 ORDER BY requested DESC LIMIT 1");
        if(cdb.next())
            return cdb.getLong("requested");
        else
            return null;
    }


    /**
     * Stamps the handed-out row as requested, so the next poll moves on to other pending rows
     * instead of repeating this one.
     */
    @Nullable
    @Override
    public synchronized CacheEntity.ID poll() {
        CacheEntity request = requestUnprocessed(true);
        if (request != null)
            return request.getID();
        else
            return null;
    }


    /**
     * Negative counts are ignored. An existing row keeps its created and requested times and gets
     * crawled set to now, while a new row gets requested and crawled both set to now.
     */
    @Override
    public synchronized void reportResult(@NotNull CacheEntity.ID id, @NotNull Integer count) {
        if(count < 0) return;

        CacheEntity cached = read(id);
        if(cached != null) {
            cached.setCrawled(new Date());
            cached.setCount(count);
        }     else {
            cached = factory.createNew(id);
            cached.setCount(count);
            Date date = new Date();
            cached.setRequested(date);
            cached.setCrawled(date);
        }
        save(cached);
    }

    /**
     * Throws if the COUNT query yields no row.
     */
    @Override
    public synchronized int countOfUnprocessed() {
        String query = "SELECT COUNT(*) as unprocessed FROM ir_stats WHERE " + domSqlOption + " AND docs_count < 0";
        cdb.querySQL(query);
        if(cdb.next()) return cdb.getInt("unprocessed");
        else throw new RuntimeException("Can't get results: " + query);
    }

    /**
     * Each write reaches the table when its method runs, so nothing is buffered.
     */
    @Override
    public void flush() {
        //nothing
    }
}
