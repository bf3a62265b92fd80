package app.mongo;

import t3.utils.connman.Connection2;
import t3.utils.settings.AppSettings;
import t3.utils.shellpath.ShellConfigException;
import t3.utils.shellpath.ShellLocation;

/**
 * The MongoDB shell executable (mongosh) to use for a connection: the connection's own path, else the command of
 * the IntelliShell settings ("mongosh" by default) looked up on the PATH.
 */
public class MongoShellTool {

	private final String executable;
	private final String version;

	private MongoShellTool(String executable) {
		this.executable = executable;
		// --version runs on construction, so create throws ToolException when the shell cannot
		// run.
		this.version = Executables.version(executable);
	}

	public static MongoShellTool create(Connection2 connection) throws ShellConfigException {
		String path;
		ShellLocation location;
		if (!connection.usesGlobalShellSettings()) {
			path = connection.getMongoToolInfo().getPath();
			location = ShellLocation.CUSTOM;
		} else {
			// There is no global custom path here. findOnPath returns null when nothing is found.
			path = Executables.findOnPath(AppSettings.getInstance().getStore().getString("shell.command", "mongosh"));
			location = ShellLocation.ON_PATH;
		}
		// A null path from a failed search also ends here, with "at null" in the message.
		if (!Executables.isExecutable(path)) {
			throw new ShellConfigException("No MongoDB shell executable at " + path, location, path);
		}
		return new MongoShellTool(path);
	}

	public String getExecutable() {
		return executable;
	}

	public String getVersion() {
		return version;
	}
}
