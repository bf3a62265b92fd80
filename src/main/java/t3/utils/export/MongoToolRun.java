package t3.utils.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.OptionSupport;
import t3.utils.connman.Connection2;
import t3.utils.export.formatoptions.ToolOptions;

/**
 * Runs mongodump or mongorestore against the servers of a connection and waits for it to end.
 */
public final class MongoToolRun {

	private MongoToolRun() {
	}

	/**
	 * Runs the tool with the connection's address and user name followed by the options, and hands it the password on
	 * standard input; returns what it printed.
	 *
	 * @throws IOException when it cannot be started or ends with an error (the message holds its output)
	 */
	public static String run(OptionSupport tool, Connection2 connection, ToolOptions options) throws IOException {
		List<String> command = new ArrayList<>();
		command.add(tool.getExecutable());
		command.addAll(connectionArguments(connection));
		command.addAll(options.toArguments());
		Logger.info("Running {} {}", tool.getExecutable(), options.toArguments());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (OutputStream input = process.getOutputStream()) {
			if (connection.isAuthenticationEnabled()) {
				// given --username without --password, the tools read the password from standard input
				input.write((connection.getPassword().decrypt() + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException(tool.getExecutable() + " failed:\n" + output.strip());
			}
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + tool.getExecutable(), e);
		}
		return output;
	}

	static List<String> connectionArguments(Connection2 connection) {
		List<String> arguments = new ArrayList<>();
		String hosts = String.join(",", connection.getHosts());
		if (connection.isSrvConnection()) {
			arguments.add("--uri=mongodb+srv://" + hosts + "/");
		} else {
			arguments.add("--host=" + (connection.getReplicaSetName().isBlank() ? hosts : connection.getReplicaSetName() + "/" + hosts));
		}
		if (connection.isAuthenticationEnabled()) {
			arguments.add("--username=" + connection.getUserName());
			arguments.add("--authenticationDatabase=" + connection.getAuthDatabase());
		}
		return arguments;
	}
}
