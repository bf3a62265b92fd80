/*
 * Checks that the mongodump launcher uses the executable path given by a resolver in custom mode.
 * It also checks that, when that path is missing, the launcher reports where it looked.
 */
package t3.utils.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.mongo.ExecutableResolver;
import app.utils.OptionSupport;
import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;
import t3.utils.toolpath.ToolLocation;

class MongoDumpLauncherTest {

	@TempDir
	Path dir;

	/**
	 * Stub resolver in "CUSTOM" mode that knows a path only for mongodump and returns null for
	 * every other tool.
	 */
	private static ExecutableResolver customPath(Path path) {
		return new ExecutableResolver() {
			public String getMongoToolsMode() {
				return "CUSTOM";
			}

			public String getToolPath(String tool) {
				return "mongodump".equals(tool) ? path.toString() : null;
			}
		};
	}

	@Test
	void opensConfiguredExecutableAndReadsItsVersion() throws Exception {
		// The script prints one version line, and the test expects exactly that line as the
		// version, so the file is made executable and a POSIX shell must be available to run it.
		Path tool = Files.writeString(dir.resolve("mongodump"), "#!/bin/sh\necho \"mongodump version: 100.9.4\"\n");
		tool.toFile().setExecutable(true);

		OptionSupport opened = new MongoDumpLauncher(customPath(tool)).openTool(new Connection2());

		assertEquals(tool.toString(), opened.getExecutable());
		assertEquals("mongodump version: 100.9.4", opened.getVersion());
	}

	@Test
	void missingExecutableNamesLocationAndPathForTheConfigurePrompt() {
		Path missing = dir.resolve("nowhere/mongodump");

		// The nowhere folder is never created, so the path cannot exist; the exception must carry
		// the custom location and that exact path.
		ResolveException e = assertThrows(ResolveException.class,
				() -> new MongoDumpLauncher(customPath(missing)).openTool(new Connection2()));

		assertEquals(ToolLocation.CUSTOM, e.getLocation());
		assertEquals(missing.toString(), e.getPath());
	}
}
