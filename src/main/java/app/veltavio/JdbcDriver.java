package app.veltavio;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;

/**
 * The JDBC driver of each SQL vendor: its driver class, its name and where users get it. The jar
 * file name is the one the user picked in the driver settings, if any.
 */
public enum JdbcDriver {
	MYSQL_DRIVER("org.mariadb.jdbc.Driver", "MySQL/MariaDB JDBC driver", "https://mariadb.com/downloads/connectors/connectors-data-access/java8-connector/"),
	MSSQL_DRIVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", "Microsoft SQL Server JDBC driver", "https://learn.microsoft.com/sql/connect/jdbc/download-microsoft-jdbc-driver-for-sql-server"),
	ORACLE_DRIVER("oracle.jdbc.OracleDriver", "Oracle JDBC driver", "https://www.oracle.com/database/technologies/appdev/jdbc-downloads.html"),
	POSTGRE_DRIVER("org.postgresql.Driver", "PostgreSQL JDBC driver", "https://jdbc.postgresql.org/download/"),
	DB2_DRIVER("com.ibm.db2.jcc.DB2Driver", "IBM DB2 JDBC driver", "https://www.ibm.com/support/pages/db2-jdbc-driver-versions-and-downloads"),
	SYBASE("net.sourceforge.jtds.jdbc.Driver", "Sybase (jTDS) JDBC driver", "https://sourceforge.net/projects/jtds/");

	private final String className;
	private final String displayName;
	private final String downloadPage;
	/**
	 * Each enum constant exists once per class loader, so a jar name set here is seen by every
	 * user of the constant.
	 */
	private String jarFileName;

	JdbcDriver(String className, String displayName, String downloadPage) {
		this.className = className;
		this.displayName = displayName;
		this.downloadPage = downloadPage;
	}

	public String getClassName() {
		return className;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDownloadPage() {
		return downloadPage;
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	/**
	 * True when the driver class is on the class path or a driver jar loaded at run time registered
	 * it; the jars kept in the driver folders are loaded first.
	 */
	public boolean checkAvailable() {
		// Registers stored driver jars first. During the registry's own first load, this returns
		// the instance already set without loading again.
		JdbcDriverRegistry.getInstance();
		for (Driver driver : Collections.list(DriverManager.getDrivers())) {
			if (driver.getClass().getName().equals(className)
					|| (driver instanceof DriverWrapper && ((DriverWrapper) driver).isWrappedClass(className))) {
				return true;
			}
		}
		try {
			// The class is looked up without initializing it, so no static driver registration
			// runs; LinkageError covers class files that cannot be linked.
			Class.forName(className, false, JdbcDriver.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
