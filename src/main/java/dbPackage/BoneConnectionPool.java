package dbPackage;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class is used only to create connection pool
 */
public class BoneConnectionPool {

    /**
     * Logs under the DatabaseFunc name, so pool errors appear with that logger.
     */
    private final static Logger logger = LoggerFactory.getLogger(DatabaseFunc.class);
    /**
     * Stays null until the first getConnection call creates the pool.
     */
    private static BoneCP pool = null;

    /**
     * Try to initialize connection pool
     * throw runtime exception if can't connect to db
     */
    private static void initPool() {
        // Each initialization builds a new Spring context to read the connection settings, then
        // closes it.
        final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
        final DBConnectionProperties prop = (DBConnectionProperties) context.getBean("dbConnectionProperties");
        context.close();
        
        try {
            Class.forName(prop.getDriver());
            BoneCPConfig config = new BoneCPConfig(); // create a new configuration object
            config.setJdbcUrl(prop.getConnString()); // set the JDBC url
            config.setUsername(prop.getLogin()); // set the username
            config.setPassword(prop.getPass()); // set the password
            // One partition holding between 5 and 10 connections.
            config.setMinConnectionsPerPartition(5);
            config.setMaxConnectionsPerPartition(10);
            config.setPartitionCount(1);
            pool = new BoneCP(config); // setup the connection pool
        } catch (ClassNotFoundException | SQLException ex) {
            logger.error(ex.toString());
            // Rethrown unchecked, so a failed pool setup reaches getConnection callers as
            // RuntimeException, not SQLException.
            throw new RuntimeException(ex);
        }
    }
    

    /**
     * Returns a connection from the pool
     * pool creates automatically on first call
     * @throws SQLException
     */
    public static Connection getConnection() throws SQLException {
        if (pool == null) {
            initPool();
        }
        return pool.getConnection(); // fetch a connection
    }

    /**
     * Should be called then application closes
     */
    public static void close() {
        // Calling this before any connection was requested does nothing.
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }
}
