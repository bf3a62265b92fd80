package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlFormat;
import eldanex.gui.ServerFixture;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;

class MigrationToSqlJobTest extends ServerFixture {

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		// The source connection is saved first, so that its id can be stored in the job as the
		// source.
		openConnection(saveConnection());
	}

	@Test
	void migratesCollectionIntoPostgreSqlServer() throws Exception {
		// PostgreSQL uses the postgres database and user on port 5432, and quotes identifiers with
		// double quotes.
		migratesCollectionIntoServer(sqlConnection(SqlFormat.POSTGRE_9_2, 5432, "postgres", "postgres"), "\"");
	}

	@Test
	void migratesCollectionIntoMariaDbServer() throws Exception {
		// MariaDB is opened with no database first, because migration_test has to be created
		// before the target can point at it.
		SqlConnection server = sqlConnection(SqlFormat.MYSQL_5_7, 3306, "", "root");
		try (DatabaseConnection database = open(server)) {
			database.getConnection().createStatement().execute("CREATE DATABASE IF NOT EXISTS migration_test");
		}
		server.setDatabase("migration_test");
		migratesCollectionIntoServer(server, "`");
	}

	private static SqlConnection sqlConnection(SqlFormat format, int port, String database, String user) {
		SqlConnection target = new SqlConnection();
		target.setDatabaseType(format);
		target.setHost("localhost");
		target.setPort(port);
		target.setDatabase(database);
		target.setUser(user);
		target.setPassword("");
		return target;
	}

	/**
	 * The server the CI machine runs; the test is skipped where there is none.
	 */
	private static DatabaseConnection open(SqlConnection target) {
		try {
			// Assumptions.abort throws, so the null return is never reached; an unreachable server
			// makes the test count as skipped rather than failed.
			return target.open();
		} catch (SQLException e) {
			Assumptions.abort("no " + target.getDatabaseType().getDisplayName() + " server on localhost:" + target.getPort() + ": " + e.getMessage());
			return null;
		}
	}

	private void migratesCollectionIntoServer(SqlConnection target, String quote) throws Exception {
		// Opening and closing the connection once aborts the test early if the server is absent,
		// before any saving or migrating.
		open(target).close();
		// The target must be saved so that the job can refer to it by id through
		// setTargetConnectionId.
		SqlConnectionHandler.getInstance().save(target);
		connection.getDatabase("shop").getCollection("mig_orders").insertMany(List.of(
				new Document("item", "pen").append("tags", List.of("blue", "it's")),
				new Document("item", "ink").append("tags", List.of("black"))));
		MigrationToSqlJob job = new MigrationToSqlJob();
		job.setSourceConnectionId(connection.getId());
		job.setTargetSqlFormat(target.getDatabaseType());
		job.setExportToServer(true);
		job.setTargetConnectionId(target.getId());
		ExportUnit unit = ExportUnit.create(job, connection, "shop", "mig_orders");
		// The DROP_CASCADE drop option is set on this unit's mapping because every run writes the
		// same mig_orders tables on the same server.
		unit.getMapping().setDropOption(DropOption.DROP_CASCADE);
		job.addExportUnit(unit);

		MigrationToSqlRunner.runToServer(job, connection);

		// %1$s puts the dialect's identifier quote around every name. The join links each tag row
		// to its parent through mig_orders_ID, and ordering by ID then INDEX keeps the array
		// order: pen:blue, pen:it's, ink:black.
		String sql = ("SELECT o.%1$sitem%1$s, t.%1$svalue%1$s FROM %1$smig_orders_tags%1$s t JOIN %1$smig_orders%1$s o"
				+ " ON o.%1$sID%1$s = t.%1$smig_orders_ID%1$s ORDER BY o.%1$sID%1$s, t.%1$sINDEX%1$s").formatted(quote);
		try (DatabaseConnection database = target.open();
				ResultSet rows = database.getConnection().createStatement().executeQuery(sql)) {
			List<String> joined = new ArrayList<>();
			while (rows.next()) {
				joined.add(rows.getString(1) + ":" + rows.getString(2));
			}
			assertEquals(List.of("pen:blue", "pen:it's", "ink:black"), joined);
		}
	}

	@Test
	void savedJobMigratesCollectionWithArrayOfObjectsToMySqlScript() throws Exception {
		connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("item", "pen").append("lines",
						List.of(new Document("sku", "a").append("qty", 2), new Document("sku", "b").append("qty", 1))),
				new Document("_id", 2).append("item", "ink").append("lines", List.of())));
		MigrationToSqlJob job = new MigrationToSqlJob();
		job.setSourceConnectionId(connection.getId());
		job.setTargetSqlFormat(SqlFormat.MYSQL);
		job.setTargetDirectoryPath(dir.resolve("out").toString());
		job.addExportUnit(ExportUnit.create(job, connection, "shop", "orders"));

		// The job is rebuilt from its map form before running, so the run uses only what toMap
		// stored; an empty validate list means no problems were found.
		MigrationToSqlJob loaded = MigrationToSqlJob.fromMap(job.toMap());
		assertEquals(List.of(), loaded.validate(connection, loaded.getExportUnits()));
		List<ExportStats> stats = MigrationToSqlRunner.runToFiles(loaded, connection);

		// The script for the orders collection of the shop connection is written as
		// orders_orders.sql under the job's out directory.
		String sql = Files.readString(dir.resolve("out/orders_orders.sql"));
		// A generated BIGINT ID column is the primary key, while the original _id stays an
		// ordinary INT column.
		assertTrue(sql.contains("CREATE TABLE `orders` (\n  `ID` BIGINT NOT NULL,\n  `_id` INT,\n  `item` LONGTEXT,\n  PRIMARY KEY (`ID`)\n);"), sql);
		assertTrue(sql.contains("INSERT INTO `orders` (`ID`, `_id`, `item`) VALUES (2, 2, 'ink');"), sql);
		// Each object in lines becomes a row in orders_lines that points back through orders_ID
		// and keeps its array position in INDEX. Line b of order 1 is at index 1.
		assertTrue(sql.contains("INSERT INTO `orders_lines` (`orders_ID`, `sku`, `qty`, `INDEX`) VALUES (1, 'b', 1, 1);"), sql);
		// Both documents are counted, including the ink order whose lines array is empty.
		assertEquals(2, stats.get(0).getDocumentCount());
	}
}
