package app.mongo;

import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;

/**
 * The mongorestore executable to use for a connection.
 */
public class RestoreTask extends MongoTool {

	private RestoreTask(String executable) {
		super(executable);
	}

	public static RestoreTask createFor(Connection2 connection, ExecutableResolver settings) throws ResolveException {
		return new RestoreTask(locate("mongorestore", connection.getMongorestoreToolInfo(), connection, settings));
	}
}
