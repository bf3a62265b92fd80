package t3.veltavio;

import java.sql.SQLException;

import app.veltavio.SqlFormat;
import t3.utils.connman.ConnectionInfo;
import t3.veltavio.connection.DatabaseConnection;

/**
 * A saved connection to an SQL database server: its vendor format, address, database and login.
 */
public class SqlConnection extends ConnectionInfo {

    private SqlFormat databaseType = SqlFormat.MYSQL;
    private int port = SqlFormat.MYSQL.getDefaultPort();
    private String database;
    private String user;
    private String password;

    public SqlFormat getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(SqlFormat databaseType) {
        this.databaseType = databaseType;
    }

    public String getHost() {
        return hosts.isEmpty() ? "localhost" : hosts.get(0);
    }

    public void setHost(String host) {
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

    /**
     * E.g. "root@localhost:3306", with "/shop" appended when asked and a database is set.
     */
    public String describe(boolean withDatabase) {
        StringBuilder sb = new StringBuilder();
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
        return databaseType.createConnectionBuilder()
                .host(getHost())
                .port(port)
                .database(database)
                .user(user)
                .password(password)
                .connect();
    }
}
