/*
 * A resource-tree entry with a display name and a directory path. `create` makes the directory if
 * needed and runs git init there as a child process; failures are logged, not thrown.
 */
package t3.git;

import java.io.File;
import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.sharing.team.tree.ResourceItem;

/**
 * A local git repository listed in the My Resources pane.
 */
public class GitRepository implements ResourceItem {

	private final String id;
	private final String name;
	private final String path;

	public GitRepository(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Creates the repository's directory and initialises git in it.
	 */
	public void create() {
		File dir = new File(path);
		// An existing directory is reused; if mkdirs fails for a missing one, git is never run.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Logger.error("Could not create the directory {}", path);
			return;
		}
		try {
			// inheritIO sends git's output to this program's console, and waitFor blocks the
			// caller until git exits.
			int exit = new ProcessBuilder("git", "init").directory(dir).inheritIO().start().waitFor();
			if (exit != 0) {
				Logger.error("git init failed in {} with exit code {}", path, exit);
			}
		}
		catch (IOException e) {
			Logger.error(e, "Could not run git init in {}", path);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
