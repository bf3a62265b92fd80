/*
 * Keeps JDBC driver files on disk under one root directory, with a fixed subdirectory for each
 * supported JdbcDriver. replaceDriver leaves exactly one file in that subdirectory.
 * listDriverFiles returns an optional policy-configured path first, followed by the subdirectory's
 * entries. clearDriverFiles empties one subdirectory, and deleteAll removes the whole root.
 */
package app.veltavio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

import t3.utils.registry.PolicySettings;

class DriverFileStore {

	private final Path rootDir;


	public DriverFileStore(final Path rootDir) {
		this.rootDir = rootDir;
	}

	public void replaceDriver(final JdbcDriver driver, final Path driverSource) throws IOException {
		final Path driverTarget = driverDirectory(driver);

		// Delete directory.
		FileUtils.deleteDirectory(driverTarget.toFile());

		// Create a fresh, empty directory.
		Files.createDirectories(driverTarget);

		// Because the directory was just emptied, the copied source file is the only driver file
		// left.
		FileUtils.copyFileToDirectory(driverSource.toFile(), driverTarget.toFile());
	}

	/**
	 * Returns a policy-settings key only for the Oracle driver class and null for every other
	 * class.
	 */
	private String driverPathOverride(final String clazz) {
		if ("oracle.jdbc.OracleDriver".equals(clazz)) {
			return "OracleJDBCDriverPath";
		}
		return null;
	}

	public List listDriverFiles(final JdbcDriver driver) throws IOException {
		final List list = new LinkedList();
		final String override = driverPathOverride(driver.getClassName());
		// The configured path is listed only when the setting has a value and that file exists.
		final String overrideManagedDefaults = PolicySettings.getString(override);
		if (overrideManagedDefaults != null) {
			final Path managedDefaults = Paths.get(overrideManagedDefaults);
			if (Files.exists(managedDefaults)) {
				list.add(managedDefaults);
			}

		}

		final Path driverDirectory = driverDirectory(driver);
		if (Files.exists(driverDirectory)) {
			// Files.list lists only direct entries, not nested ones, and try-with-resources closes
			// the directory stream.
			try (Stream stream = Files.list(driverDirectory)) {
				// Add all.
				list.addAll((Collection) stream.collect(Collectors.toList()));
			} catch (UncheckedIOException e) {
				// Unwraps the IOException raised during listing so callers see the checked
				// exception the method declares.
				throw e.getCause();
			}
		}

		return list;
	}

	public void clearDriverFiles(final JdbcDriver driver) throws IOException {
		final Path driverDirectory = driverDirectory(driver);
		if (Files.exists(driverDirectory)) {
			// cleanDirectory deletes the contents but keeps the directory itself.
			FileUtils.cleanDirectory(driverDirectory.toFile());
		}
	}

	public void deleteAll() throws IOException {
		FileUtils.deleteDirectory(rootDir.toFile());
	}

	private Path driverDirectory(final JdbcDriver driver) {
		String subDirectory;

		switch (driver) {
			case MYSQL_DRIVER:
				subDirectory = "mysql";
				break;
			case MSSQL_DRIVER:
				subDirectory = "mssql";
				break;
			case ORACLE_DRIVER:
				subDirectory = "oracle";
				break;
			case POSTGRE_DRIVER:
				subDirectory = "postgres";
				break;
			case DB2_DRIVER:
				subDirectory = "db2";
				break;
			case SYBASE:
				subDirectory = "sybase";
				break;
			default:
				// Any JdbcDriver constant without a folder mapping here fails with
				// UnsupportedOperationException.
				throw new UnsupportedOperationException();
		}

		return rootDir.resolve(subDirectory);
	}
}
