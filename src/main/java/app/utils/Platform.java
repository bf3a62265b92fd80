/*
 * Detects the operating system once from the os.name property when the enum loads, and answers
 * platform and Ubuntu questions from that cached value. The Ubuntu checks and the Linux version
 * text read /etc/os-release on first use into a key-value map kept for the life of the process. A
 * missing or unreadable file leaves that map empty, so the Ubuntu checks then answer false and the
 * version falls back to os.version.
 */
package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * The operating system the program runs on, with its version.
 */
public enum Platform {
	WINDOWS, MAC, LINUX, OTHER;

	/**
	 * An absent os.name gives "", which detect maps to OTHER.
	 */
	private static final Platform CURRENT = detect(System.getProperty("os.name", ""));

	private static Map<String, String> osRelease;

	/**
	 * The version of the running operating system.
	 */
	public static final class Version {
		private final String versionText;

		Version(String versionText) {
			this.versionText = versionText;
		}

		public String getVersionText() {
			return versionText;
		}

		@Override
		public String toString() {
			return versionText;
		}
	}

	/**
	 * Matches in lower case: "Windows 11" gives WINDOWS and "Mac OS X" gives MAC by prefix, while
	 * Linux only has to appear somewhere in the name.
	 */
	static Platform detect(String osName) {
		String name = osName.toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return WINDOWS;
		}
		if (name.startsWith("mac") || name.startsWith("darwin")) {
			return MAC;
		}
		if (name.contains("linux")) {
			return LINUX;
		}
		return OTHER;
	}

	public static Platform get() {
		return CURRENT;
	}

	public static boolean isWindows() {
		return CURRENT == WINDOWS;
	}

	public static boolean isMac() {
		return CURRENT == MAC;
	}

	public static boolean isLinux() {
		return CURRENT == LINUX;
	}

	public static boolean isUbuntu20_04() {
		return isUbuntu("20.04");
	}

	public static boolean isUbuntu22_04() {
		return isUbuntu("22.04");
	}

	/**
	 * An Ubuntu desktop session that runs on Wayland rather than X11.
	 */
	public static boolean isUbuntuWayland() {
		// Either the session type says wayland or a Wayland display is set; the first check
		// already limits this to Ubuntu.
		return isUbuntu(null) && ("wayland".equalsIgnoreCase(System.getenv("XDG_SESSION_TYPE"))
				|| System.getenv("WAYLAND_DISPLAY") != null);
	}

	private static boolean isUbuntu(String versionId) {
		if (!isLinux()) {
			return false;
		}
		Map<String, String> release = getOsRelease();
		// A null versionId accepts any Ubuntu release; otherwise it must equal VERSION_ID exactly,
		// e.g. "22.04".
		return "ubuntu".equalsIgnoreCase(release.get("ID")) && (versionId == null || versionId.equals(release.get("VERSION_ID")));
	}

	/**
	 * The Linux distribution's name and version (from /etc/os-release) or else the JVM's os.version.
	 */
	public Version getVersion() {
		if (this == LINUX) {
			String pretty = getOsRelease().get("PRETTY_NAME");
			if (pretty != null) {
				return new Version(pretty);
			}
		}
		return new Version(System.getProperty("os.version"));
	}

	/**
	 * Synchronized so that concurrent first calls parse the file once; the map is assigned before
	 * the read, so a failed read is never retried.
	 */
	private static synchronized Map<String, String> getOsRelease() {
		if (osRelease == null) {
			osRelease = new HashMap<>();
			Path file = Paths.get("/etc/os-release");
			if (Files.isReadable(file)) {
				try {
					List<String> lines = Files.readAllLines(file);
					for (String line : lines) {
						int eq = line.indexOf('=');
						if (eq > 0) {
							// Lines with no '=' or with '=' first are skipped; a leading and a
							// trailing double quote are stripped, so PRETTY_NAME="Ubuntu 22.04
							// LTS" stores Ubuntu 22.04 LTS.
							osRelease.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
						}
					}
				} catch (IOException e) {
					Logger.debug(e, "Cannot read {}", file);
				}
			}
		}
		return osRelease;
	}
}
