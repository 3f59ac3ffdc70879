/*
 * A bean that holds the four database connection settings: driver, connection string, login and
 * password. Each has a plain getter and setter, so a container can set them by property name and
 * code can read them back.
 */
package dbPackage;

/**
 * Connection settings of the database, filled from resources/SpringModules.xml.
 */
public class DBConnectionProperties {
    private String driver;
    private String connString;
    private String login;
    private String pass;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getConnString() {
        return connString;
    }

    public void setConnString(String connString) {
        this.connString = connString;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
