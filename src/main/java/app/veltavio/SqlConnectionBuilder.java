/*
 * Collects connection settings through chained setters, with the host starting at localhost and
 * the port at the format's default, then opens a JDBC connection from the subclass's URL and pairs
 * it with a record of the same settings.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.statement.SqlStatementBuilder;

/**
 * Builds JDBC connections for one SQL format: collects the address and login, makes the vendor's
 * JDBC URL and opens the connection. Subclasses supply the URL.
 */
public abstract class SqlConnectionBuilder {

	private final SqlFormat format;
	protected String host = "localhost";
	protected int port;
	protected String database;
	private String user;
	private String password;

	protected SqlConnectionBuilder(SqlFormat format) {
		this.format = format;
		this.port = format.getDefaultPort();
	}

	public SqlFormat getFormat() {
		return format;
	}

	public SqlConnectionBuilder host(String host) {
		this.host = host;
		return this;
	}

	public SqlConnectionBuilder port(int port) {
		this.port = port;
		return this;
	}

	public SqlConnectionBuilder database(String database) {
		this.database = database;
		return this;
	}

	public SqlConnectionBuilder user(String user) {
		this.user = user;
		return this;
	}

	public SqlConnectionBuilder password(String password) {
		this.password = password;
		return this;
	}

	public abstract String getUrl();

	public SqlStatementBuilder createStatementBuilder() {
		return new SqlStatementBuilder(format);
	}

	public DatabaseConnection connect() throws SQLException {
		// Makes the driver jars added at run time get registered with DriverManager before it
		// looks for a driver for the URL.
		JdbcDriverRegistry.getInstance();
		Properties properties = new Properties();
		// Login properties are set only when given, so a null user or password is left to the
		// driver and the URL.
		if (user != null) {
			properties.setProperty("user", user);
		}
		if (password != null) {
			properties.setProperty("password", password);
		}
		Connection connection = DriverManager.getConnection(getUrl(), properties);
		// The returned connection carries the settings it was opened with, password included.
		SqlConnection info = new SqlConnection();
		info.setDatabaseType(format);
		info.setHost(host);
		info.setPort(port);
		info.setDatabase(database);
		info.setUser(user);
		info.setPassword(password);
		return new DatabaseConnection(connection, info);
	}
}
