/*
 * Holds the settings of one SQL server connection and opens a live connection from them. Settings
 * are plain fields, except the host, which is stored as the single entry of the inherited hosts
 * list. The static of method fills the fields and then names the connection with describe(true).
 * open passes the same fields to the connection builder that the chosen SqlFormat supplies.
 */
package t3.veltavio;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.sql.SQLException;

import app.veltavio.SqlFormat;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionInfo;
import t3.utils.proxy.ProxyType;
import t3.veltavio.connection.DatabaseConnection;

/**
 * A saved connection to an SQL database server: its vendor format, address, database and login.
 */
public class SqlConnection extends ConnectionInfo {

    /**
     * Starts as MySQL on its default port. setDatabaseType does not touch port, so a change of
     * vendor also needs setPort.
     */
    private SqlFormat databaseType = SqlFormat.MYSQL;
    private int port = SqlFormat.MYSQL.getDefaultPort();
    private String database;
    private String user;
    private String password;
    private ProxyType proxyType = ProxyType.NONE;
    private String proxyHost = "";
    private int proxyPort;
    /**
     * Each connection starts with its own Sharing, and getSharing returns that very object, so
     * changes to it apply to this connection.
     */
    private Connection2.Sharing sharing = new Connection2.Sharing();

    /**
     * A connection to the database on the server, named after its address.
     */
    public static SqlConnection of(SqlFormat format, String host, int port, String database, String user,
            String password) {
        SqlConnection connection = new SqlConnection();
        connection.setDatabaseType(format);
        connection.setHost(host);
        connection.setPort(port);
        connection.setDatabase(database);
        connection.setUser(user);
        connection.setPassword(password);
        // The name is computed after every field is set, e.g. "root@db1:3306/shop". Setting fields
        // later does not rename the connection.
        connection.setName(connection.describe(true));
        return connection;
    }

    public SqlFormat getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(SqlFormat databaseType) {
        this.databaseType = databaseType;
    }

    public String getHost() {
        // With no host stored, describe and open both use "localhost".
        return hosts.isEmpty() ? "localhost" : hosts.get(0);
    }

    public void setHost(String host) {
        // The list is cleared first, so afterwards it holds only this host.
        hosts.clear();
        hosts.add(host);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection2.Sharing getSharing() {
        return sharing;
    }

    /**
     * The proxy saved with the connection; NO_PROXY when none is set.
     */
    public Proxy getProxy() {
        // An empty proxy host means no proxy even when a type is chosen. Any type other than NONE
        // and SOCKS maps to an HTTP proxy.
        if (proxyType == ProxyType.NONE || proxyHost.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        // createUnresolved does no DNS lookup here; the host name is kept as given.
        return new Proxy(proxyType == ProxyType.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                InetSocketAddress.createUnresolved(proxyHost, proxyPort));
    }

    /**
     * E.g. "root@localhost:3306", with "/shop" appended when asked and a database is set.
     */
    public String describe(boolean withDatabase) {
        StringBuilder sb = new StringBuilder();
        // A null or empty user drops the "user@" part; for example, host db1 and port 5432 give
        // "db1:5432".
        if (user != null && !user.isEmpty()) {
            sb.append(user).append('@');
        }
        sb.append(getHost()).append(':').append(port);
        if (withDatabase && database != null && !database.isEmpty()) {
            sb.append('/').append(database);
        }
        return sb.toString();
    }

    /**
     * Opens a new JDBC connection with this connection's settings.
     */
    public DatabaseConnection open() throws SQLException {
        // Each call asks the format for a fresh builder, so every open makes a separate
        // connection, and failures surface as SQLException.
        return databaseType.createConnectionBuilder()
                .host(getHost())
                .port(port)
                .database(database)
                .user(user)
                .password(password)
                .connect();
    }
}
