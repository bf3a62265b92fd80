package app.mongo;

import java.util.regex.Pattern;

import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;

/**
 * The mongorestore executable to use for a connection.
 */
public class RestoreTask extends MongoTool {

	private String help;

	private RestoreTask(String executable) {
		super(executable);
	}

	/**
	 * Whether this mongorestore knows the option (its --help lists it).
	 */
	public boolean accepts(String option) {
		// --help runs only once. An empty result from a failed run is cached too, so every option
		// then reads as unknown.
		if (help == null) {
			help = Executables.help(getExecutable());
		}
		// For example, "--drop" matches " --drop" or ",--drop" but not "--drop-x" or "--dropX".
		return Pattern.compile("(^|[\\s,])" + Pattern.quote(option) + "(?![\\w-])", Pattern.MULTILINE).matcher(help).find();
	}

	public static RestoreTask createFor(Connection2 connection, ExecutableResolver settings) throws ResolveException {
		return new RestoreTask(locate("mongorestore", connection.getMongorestoreToolInfo(), connection, settings));
	}
}
