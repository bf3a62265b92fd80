package t3.utils.connman;

import java.io.File;

import t3.utils.settings.AppSettings;

/**
 * The saved database connections (and their groups), kept in connections.json in the user's config directory.
 */
public class ConnectionManager extends ConnectionRepository<Connection2> {

	private static final String FILE = "connections.json";

	private static ConnectionManager instance;

	ConnectionManager(File configDir) {
		super(new File(configDir, FILE), Connection2.class);
	}

	public static synchronized ConnectionManager getInstance() {
		File file = new File(AppSettings.getConfigDir(), FILE);
		if (instance == null || !instance.getRepository().getFile().equals(file)) {
			instance = new ConnectionManager(AppSettings.getConfigDir());
		}
		return instance;
	}
}
