package t3.utils.connman;

import java.io.File;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;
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
		// A new instance is made when the config directory changes, so the connections always come
		// from the current directory.
		if (instance == null || !instance.getRepository().getFile().equals(file)) {
			instance = new ConnectionManager(AppSettings.getConfigDir());
		}
		return instance;
	}

	/**
	 * Opens the saved connection with the key ({@link ServerConnection#getKey()}) and passes the key and the
	 * open connection, or null when it cannot be opened, to the callback.
	 */
	public void connect(String key, Shell shell, BiConsumer<String, ServerConnection> callback) {
		// The key must be a UUID text, or UUID.fromString throws IllegalArgumentException before
		// the callback runs.
		callback.accept(key, MainWindow.getInstance().getConnections().openConnection(UUID.fromString(key), true));
	}

	/**
	 * The saved settings to open a second connection with (the given ones when they are not saved).
	 */
	public Connection2 openConnection(Connection2 settings, Shell shell, boolean interactive) {
		// The saved entry with the same id wins, so settings saved since then are used.
		Connection2 saved = getConnection(settings.getId());
		return saved != null ? saved : settings;
	}

	@Override
	public Connection2 getFallback() {
		// A new, unsaved entry that gets a fresh random id.
		return new Connection2();
	}

	@Override
	protected boolean openEditor(Connection2 connection) {
		return MainWindow.getInstance().editConnection(connection);
	}
}
