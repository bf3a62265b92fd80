package app.veltavio;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Loads JDBC driver jars that users add at run time. Each vendor's jar is kept in its own folder
 * of the driver store and registered with DriverManager through a {@link DriverWrapper}; stored
 * jars are loaded when the registry is first used.
 */
public class JdbcDriverRegistry {

	private static JdbcDriverRegistry instance;

	private final DriverFileStore store;

	private final Map<JdbcDriver, Driver> registered = new HashMap<>();

	JdbcDriverRegistry(Path rootDir) {
		this.store = new DriverFileStore(rootDir);
	}

	public static synchronized JdbcDriverRegistry getInstance() {
		if (instance == null) {
			// Set before loading, because loadStoredDrivers calls checkAvailable, which calls
			// getInstance again on this thread and must get this instance, not build another.
			instance = new JdbcDriverRegistry(AppSettings.getConfigDir().toPath().resolve("jdbc-drivers"));
			instance.loadStoredDrivers();
		}
		return instance;
	}

	void loadStoredDrivers() {
		for (JdbcDriver driver : JdbcDriver.values()) {
			// Vendors already available are skipped; otherwise the first valid jar listed is
			// registered.
			if (driver.checkAvailable()) {
				continue;
			}
			try {
				for (Path file : (List<Path>) store.listDriverFiles(driver)) {
					if (isValidDriver(file, driver)) {
						register(driver, file);
						break;
					}
				}
			} catch (IOException | SQLException e) {
				// A failure is logged, and the other vendors are still tried.
				Logger.warn(e, "Could not load the stored {}", driver.getDisplayName());
			}
		}
	}

	/**
	 * True when the jar holds the vendor's driver class and that class is a JDBC driver.
	 */
	public boolean isValidDriver(Path jar, JdbcDriver driver) {
		// With the platform loader as parent, a copy of the driver on the class path cannot
		// satisfy the check; only the jar can.
		try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
			Class<?> clazz = Class.forName(driver.getClassName(), false, loader);
			return Driver.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException | LinkageError | IOException e) {
			return false;
		}
	}

	/**
	 * Copies the jar into the driver store, replacing the vendor's previous jar, and registers its
	 * driver.
	 */
	public void loadDriver(JdbcDriver driver, Path jar) throws IOException, SQLException {
		store.replaceDriver(driver, jar);
		List<Path> stored = store.listDriverFiles(driver);
		register(driver, stored.isEmpty() ? jar : stored.get(stored.size() - 1));
	}

	private void register(JdbcDriver driver, Path jar) throws MalformedURLException, SQLException {
		// Left open, since the registered driver keeps loading classes through it.
		URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, JdbcDriverRegistry.class.getClassLoader());
		try {
			Driver loaded = (Driver) Class.forName(driver.getClassName(), true, loader).getDeclaredConstructor().newInstance();
			Driver wrapper = new DriverWrapper(loaded);
			// The new driver is registered before the previous one is removed, so the vendor is
			// not left without one in between.
			DriverManager.registerDriver(wrapper);
			Driver previous = registered.put(driver, wrapper);
			if (previous != null) {
				DriverManager.deregisterDriver(previous);
			}
			Logger.info("Loaded {} from {}", driver.getDisplayName(), jar);
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot load " + driver.getClassName() + " from " + jar, e);
		}
	}
}
