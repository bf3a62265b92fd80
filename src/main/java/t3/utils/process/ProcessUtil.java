package t3.utils.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs external commands.
 */
public final class ProcessUtil {

	private ProcessUtil() {
	}

	/**
	 * Runs the command, waits for it to end and returns the lines it printed (standard output and error).
	 */
	public static List<String> readOutputLines(List<String> command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
			lines = reader.lines().collect(Collectors.toList());
		}
		process.waitFor();
		return lines;
	}
}
