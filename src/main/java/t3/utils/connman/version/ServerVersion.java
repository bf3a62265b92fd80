package t3.utils.connman.version;

import java.util.List;

/**
 * The version of a database server, as its buildInfo reports it.
 */
public class ServerVersion extends Version {

	private ServerVersion(int major, int minor, int patch) {
		super(major, minor, patch);
	}

	/**
	 * The patch level is 0, so of(7, 0) equals of(7, 0, 0).
	 */
	public static ServerVersion of(int major, int minor) {
		return new ServerVersion(major, minor, 0);
	}

	public static ServerVersion of(int major, int minor, int patch) {
		return new ServerVersion(major, minor, patch);
	}

	public static ServerVersion ofPatch(int major, int minor, int patch) {
		return new ServerVersion(major, minor, patch);
	}

	/**
	 * Reads a version text such as "7.0.2" or "4.4.0-rc1"; null when the text holds no version.
	 */
	public static ServerVersion parse(String text) {
		// Shares parsing with Version, so "7" reads as 7.0.0 and a null text gives null.
		int[] parts = parseParts(text);
		return parts == null ? null : new ServerVersion(parts[0], parts[1], parts[2]);
	}

	/**
	 * Whether a feature that needs {@code required} works on this server.
	 */
	public boolean isCompatibleWith(ServerVersion required) {
		// The required version itself counts: 7.0.2 is compatible with required 7.0.2 and 7.0.0,
		// not with 7.1.0.
		return isAtLeast(required);
	}

	/**
	 * The parts [major, minor, patch], the form in which the version is kept in saved tab state.
	 */
	public List<Integer> format() {
		return List.of(getMajor(), getMinor(), getPatch());
	}
}
