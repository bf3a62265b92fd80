package app.mongo;

import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;
import t3.utils.toolpath.ToolLocation;
import app.utils.OptionSupport;

/**
 * A MongoDB command line tool (mongodump, mongorestore) located from the connection's or the global settings.
 */
abstract class MongoTool implements OptionSupport {

	private final String executable;
	private final String version;

	MongoTool(String executable) {
		this.executable = executable;
		// Building any tool runs --version, so it fails with ToolException if the tool cannot run.
		this.version = Executables.version(executable);
	}

	@Override
	public String getExecutable() {
		return executable;
	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * The executable of the tool: the connection's own path, else the global custom path, else the PATH.
	 */
	static String locate(String tool, Connection2.ToolInfo own, Connection2 connection, ExecutableResolver settings)
			throws ResolveException {
		String path;
		ToolLocation location;
		if (!connection.usesGlobalToolSettings()) {
			path = own.getPath();
			location = ToolLocation.CUSTOM;
		} else if ("CUSTOM".equals(settings.getMongoToolsMode())) {
			path = settings.getToolPath(tool);
			location = ToolLocation.CUSTOM;
		} else {
			path = Executables.findOnPath(tool);
			location = ToolLocation.ON_PATH;
		}
		// A null, blank or non-executable path all end in ResolveException, together with the
		// location that was tried.
		if (!Executables.isExecutable(path)) {
			throw new ResolveException("No " + tool + " executable at " + path, location, path);
		}
		return path;
	}
}
