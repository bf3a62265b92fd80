package app.mongo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

/**
 * Finds tool executables on the PATH and asks them for their version.
 */
final class Executables {

	private Executables() {
	}

	static boolean isExecutable(String path) {
		// Null or blank paths are rejected before any file check.
		return StringUtils.isNotBlank(path) && new File(path).isFile() && new File(path).canExecute();
	}

	/**
	 * The first executable of that name on the PATH, or null.
	 */
	static String findOnPath(String name) {
		// A name that is already an executable path is returned as given, before the PATH is
		// searched.
		if (isExecutable(name)) {
			return name;
		}
		// An unset PATH gives no directories, and split skips empty entries. For example, /a:/b
		// tries /a/x, /a/x.exe, /b/x, then /b/x.exe; the first hit wins.
		for (String dir : StringUtils.split(StringUtils.defaultString(System.getenv("PATH")), File.pathSeparator)) {
			for (String candidate : new String[] { name, name + ".exe" }) {
				File file = new File(dir, candidate);
				if (file.isFile() && file.canExecute()) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/**
	 * Runs the executable with --help and returns what it prints (empty when it cannot be run).
	 */
	static String help(String executable) {
		try {
			Process process = new ProcessBuilder(executable, "--help").redirectErrorStream(true).start();
			// Reading to the end of the stream comes before waiting. The timeout bounds only the
			// wait after the output ends.
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor(30, TimeUnit.SECONDS);
			return output;
		} catch (IOException e) {
			Logger.warn(e, "Cannot run {} --help", executable);
			return "";
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		}
	}

	/**
	 * Runs the executable with --version and returns the first line it prints.
	 */
	static String version(String executable) {
		try {
			Process process = new ProcessBuilder(executable, "--version").redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// A timeout or a non-zero exit is an error, and the merged output goes into the
			// message.
			if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
				process.destroyForcibly();
				throw new ToolException(executable + " --version failed: " + output.trim());
			}
			String line = output.strip().lines().findFirst().orElse("");
			Logger.info("Using {}: {}", executable, line);
			return line;
		} catch (IOException e) {
			throw new ToolException("Cannot run " + executable, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ToolException("Interrupted while running " + executable, e);
		}
	}
}
