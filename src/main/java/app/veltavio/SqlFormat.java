/*
 * Enumerates the supported SQL dialects. Each constant carries a display name, a supplier of its
 * connection builder, capability flags, a JDBC driver and a default port. Static helpers pick
 * constants by capability or by driver availability, in declaration order. visit sends each
 * constant to its own SqlFormatVisitor method, and fromString maps a name back to a constant. The
 * family predicates group each dialect's versioned variants with its base.
 */
package app.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.common.license.License;
import t3.veltavio.connection.Db2ConnectionBuilder;
import t3.veltavio.connection.MsSqlConnectionBuilder;
import t3.veltavio.connection.MySqlConnectionBuilder;
import t3.veltavio.connection.OracleConnectionBuilder;
import t3.veltavio.connection.PostgresConnectionBuilder;
import app.veltavio.SqlConnectionBuilder;
import t3.veltavio.connection.SybaseConnectionBuilder;
import t3.veltavio.statement.SqlStatementBuilder;
import app.utils.AppEnvironment;
import app.utils.Edition;
import app.utils.ManagedComponent;

public enum SqlFormat implements ManagedComponent {

	/**
	 * Arguments in order: name, builder supplier, JSON type, explicit cascade drop, implicit
	 * cascade drop, migration to SQL, migration from SQL, import, export, driver, port. Only the
	 * versioned variants support a JSON type. Only the Oracle and Postgres families support
	 * explicit cascade drop, and only DB2 supports implicit cascade drop.
	 */
	MYSQL("MySQL Server", MySqlConnectionBuilder::create, false, false, false, true, true, true, true, JdbcDriver.MYSQL_DRIVER, 3306),
	MYSQL_5_7("MySQL Server 5.7 (or higher)", MySqlConnectionBuilder::createV57, true, false, false, true, true, true, true, JdbcDriver.MYSQL_DRIVER, 3306),
	MSSQL("Microsoft SQL Server", MsSqlConnectionBuilder::create, false, false, false, true, true, true, true, JdbcDriver.MSSQL_DRIVER, 1433),
	MSSQL_2016("Microsoft SQL Server 2016 (or higher)", MsSqlConnectionBuilder::createV2016, true, false, false, true, true, true, true, JdbcDriver.MSSQL_DRIVER, 1433),
	ORACLE("Oracle Database", OracleConnectionBuilder::create, false, true, false, true, true, true, true, JdbcDriver.ORACLE_DRIVER, 1521),
	ORACLE_12C("Oracle Database 12c and 12.1c", OracleConnectionBuilder::createV12c, true, true, false, true, true, true, true, JdbcDriver.ORACLE_DRIVER, 1521),
	ORACLE_12_2C_PLUS("Oracle Database 12.2c (or higher)", OracleConnectionBuilder::createV12_2cPlus, true, true, false, true, true, true, true, JdbcDriver.ORACLE_DRIVER, 1521),
	POSTGRE("PostgreSQL", PostgresConnectionBuilder::create, false, true, false, true, true, true, true, JdbcDriver.POSTGRE_DRIVER, 5432),
	POSTGRE_9_2("PostgreSQL 9.2 (or higher)", PostgresConnectionBuilder::createV92, true, true, false, true, true, true, true, JdbcDriver.POSTGRE_DRIVER, 5432),
	/**
	 * Sybase is the only format without migration to SQL, and it also has no export.
	 */
	SYBASE("Sybase", SybaseConnectionBuilder::create, false, false, false, false, true, true, false, JdbcDriver.SYBASE, 5000),
	/**
	 * DB2 supports neither import nor export.
	 */
	DB2("IBM DB2", Db2ConnectionBuilder::create, false, false, true, true, true, false, false, JdbcDriver.DB2_DRIVER, 50000);

	private final String displayName;
	/**
	 * A raw Supplier, so its result is cast to SqlConnectionBuilder when used.
	 */
	private final Supplier sqlConnectionBuilderSupplier;
	private final boolean jsonTypeSupported;
	private final boolean cascadeDropTableExplicitlySupported;
	private final boolean cascadeDropTableImplicitlySupported;
	private final boolean migrationToSql;
	private final boolean migrationFromSql;
	private final boolean sqlImport;
	private final boolean sqlExport;
	private final JdbcDriver driverInfo;
	private final int defaultPort;

	SqlFormat(final String displayName, final Supplier sqlConnectionBuilderSupplier, final boolean jsonTypeSupported,
	          final boolean cascadeDropTableExplicitlySupported, final boolean cascadeDropTableImplicitlySupported,
	          boolean migrationToSql, boolean migrationFromSql, boolean sqlImport, boolean sqlExport,
	          final JdbcDriver driverInfo, final int defaultPort) {
		this.displayName = displayName;
		this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
		this.jsonTypeSupported = jsonTypeSupported;
		this.cascadeDropTableExplicitlySupported = cascadeDropTableExplicitlySupported;
		this.cascadeDropTableImplicitlySupported = cascadeDropTableImplicitlySupported;
		this.migrationToSql = migrationToSql;
		this.migrationFromSql = migrationFromSql;
		this.sqlImport = sqlImport;
		this.sqlExport = sqlExport;
		this.driverInfo = driverInfo;
		this.defaultPort = defaultPort;
	}

	public SqlConnectionBuilder createConnectionBuilder() {
		// The supplier is called again on each call rather than its result being cached.
		return (SqlConnectionBuilder) this.sqlConnectionBuilderSupplier.get();
	}

	public SqlStatementBuilder createStatementBuilder() {
		// Builds a connection builder only to obtain its statement builder.
		return this.createConnectionBuilder().createStatementBuilder();
	}

	public boolean isJsonTypeSupported() {
		return jsonTypeSupported;
	}

	public boolean isCascadeDropTableExplicitlySupported() {
		return cascadeDropTableExplicitlySupported;
	}

	public boolean isCascadeDropTableImplicitlySupported() {
		return cascadeDropTableImplicitlySupported;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Without an enterprise license, DB2, the Oracle family and Sybase get an enterprise-edition
	 * suffix appended to the plain display name.
	 */
	public String getDisplayNameWithLicenseRestriction() {
		final License license = AppEnvironment.getLicense();

		final String displayString = displayName;

		if ((isDB2() || isOracle() || isSybase()) && !license.isEnterprise()) {
			return displayString + " - Acme Workbench " + Edition.ENTERPRISE.displayString();
		} else {
			return displayString;
		}
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public JdbcDriver getDriverInfo() {
		return driverInfo;
	}

	/**
	 * Keeps only the formats whose driver reports itself available, returned as an unmodifiable
	 * list.
	 */
	public static List getJdbcSupportedFormats() {
		return Collections.unmodifiableList(
				Stream.of(values())
						.filter(SqlFormat::checkDriverAvailable)
						.collect(Collectors.toList()));
	}

	public boolean checkDriverAvailable() {
		return driverInfo.checkAvailable();
	}

	/**
	 * Matches the constant name ignoring case, so "mssql_2016" gives MSSQL_2016. A null or unknown
	 * name gives MYSQL.
	 */
	public static SqlFormat fromString(String format){
		for (SqlFormat sqlFormat: values()) {
			if (sqlFormat.toString().equalsIgnoreCase(format)){
				return sqlFormat;
			}
		}

		return MYSQL;
	}

	/**
	 * Versioned constants call their own visitor methods, whose defaults fall back to the base
	 * dialect's method.
	 */
	public Object visit(@SuppressWarnings("TypeMayBeWeakened") SqlFormatVisitor visitor) {
		switch (this) {
			case MYSQL:
				return visitor.forMySql();
			case MYSQL_5_7:
				return visitor.forMySql57();
			case MSSQL:
				return visitor.forMsSql();
			case MSSQL_2016:
				return visitor.forMsSql2016();
			case ORACLE:
				return visitor.forOracle();
			case ORACLE_12C:
				return visitor.forOracle12c();
			case ORACLE_12_2C_PLUS:
				return visitor.forOracle12cPlus();
			case POSTGRE:
				return visitor.forPostgres();
			case POSTGRE_9_2:
				return visitor.forPostgres92();
			case SYBASE:
				return visitor.forSybase();
			case DB2:
				return visitor.forDb2();
		}

		// Reached only by a constant that has no case above.
		throw new IllegalArgumentException("Unhandled SQL format.");
	}

	public boolean isOracle() {
		return this.equals(ORACLE) || this.equals(ORACLE_12C) || this.equals(ORACLE_12_2C_PLUS);
	}

	public boolean isMySQL() {
		return this.equals(MYSQL) || this.equals(MYSQL_5_7);
	}

	public boolean isMSSQL() {
		return this.equals(MSSQL) || this.equals(MSSQL_2016);
	}

	public boolean isSybase() {
		return this.equals(SYBASE);
	}

	public boolean isPostgres() {
		return this.equals(POSTGRE) || this.equals(POSTGRE_9_2);
	}

	public boolean isDB2() {
		return this.equals(DB2);
	}

	public boolean supportsMigrationFromSql() {
		return migrationFromSql;
	}

	public boolean supportsMigrationToSql() {
		return migrationToSql;
	}

	public boolean supportsSqlExport() {
		return sqlExport;
	}

	public boolean supportsSqlImport() {
		return sqlImport;
	}

	/**
	 * Export gives every format except SYBASE and DB2.
	 */
	public static List<SqlFormat> availableExportFormats() {
		return Arrays.stream(SqlFormat.values())
				.filter(SqlFormat::supportsSqlExport)
				.collect(Collectors.toList());
	}

	/**
	 * Migration to SQL gives every format except SYBASE.
	 */
	public static List<SqlFormat> availableMigrationExportFormats() {
		return Arrays.stream(SqlFormat.values())
				.filter(SqlFormat::supportsMigrationToSql)
				.collect(Collectors.toList());
	}

	/**
	 * Import gives every format except DB2.
	 */
	public static Collection availableSqlImportFormats() {
		return Arrays.stream(SqlFormat.values())
				.filter(SqlFormat::supportsSqlImport)
				.collect(Collectors.toList());
	}

	/**
	 * Every constant currently sets the migration-from flag, so this returns all of them.
	 */
	public static Collection availableMigrationImportFormats() {
		return Arrays.stream(SqlFormat.values())
				.filter(SqlFormat::supportsMigrationFromSql)
				.collect(Collectors.toList());
	}
}
