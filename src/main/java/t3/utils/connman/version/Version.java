/*
 * Parses and orders dotted version numbers. fromString and parseParts, which ServerVersion also
 * uses, read the leading digits and set missing minor or patch parts to 0. compareTo orders
 * versions part by part, isAtLeast and isBelow build on it, and equals and hashCode use the same
 * three parts, so they agree with it.
 */
package t3.utils.connman.version;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version number of the form major.minor.patch, ordered by its parts.
 */
public class Version implements Comparable<Version> {

	/**
	 * The minor and patch groups are optional, so groups 2 and 3 may be null after a match.
	 */
	private static final Pattern PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

	private final int major;
	private final int minor;
	private final int patch;

	protected Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static Version of(int major, int minor, int patch) {
		return new Version(major, minor, patch);
	}

	/**
	 * Reads the leading "major[.minor[.patch]]" of the text; anything after it (such as "-rc1") is ignored.
	 */
	public static Optional<Version> fromString(String text) {
		int[] parts = parseParts(text);
		return parts == null ? Optional.empty() : Optional.of(new Version(parts[0], parts[1], parts[2]));
	}

	static int[] parseParts(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = PATTERN.matcher(text.trim());
		// lookingAt anchors at the start but not at the end, so "4.4.0-rc1" gives [4, 4, 0] and
		// "7" gives [7, 0, 0]; trimmed text that does not begin with a digit gives null.
		if (!m.lookingAt()) {
			return null;
		}
		int[] parts = new int[3];
		for (int i = 0; i < 3; i++) {
			String group = m.group(i + 1);
			// A digit run beyond int range makes parseInt throw NumberFormatException, which
			// reaches the caller.
			parts[i] = group == null ? 0 : Integer.parseInt(group);
		}
		return parts;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public boolean isAtLeast(Version other) {
		return compareTo(other) >= 0;
	}

	public boolean isBelow(Version other) {
		return compareTo(other) < 0;
	}

	@Override
	public int compareTo(Version other) {
		// Parts are compared as numbers, so 4.10.0 sorts after 4.9.5 because 10 > 9.
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		if (minor != other.minor) {
			return Integer.compare(minor, other.minor);
		}
		return Integer.compare(patch, other.patch);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Version)) {
			return false;
		}
		Version other = (Version) obj;
		return major == other.major && minor == other.minor && patch == other.patch;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, patch);
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
