/*
 * Locates mongodump with MongoTool.locate from the connection's own mongodump path or the global
 * settings; the superclass constructor then runs it with --version.
 */
package app.mongo;

import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;

/**
 * The mongodump executable to use for a connection.
 */
public class MongoDumpTool extends MongoTool {

	private MongoDumpTool(String executable) {
		super(executable);
	}

	public static MongoDumpTool createFor(Connection2 connection, ExecutableResolver settings) throws ResolveException {
		return new MongoDumpTool(locate("mongodump", connection.getMongodumpToolInfo(), connection, settings));
	}
}
