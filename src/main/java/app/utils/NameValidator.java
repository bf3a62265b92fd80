package app.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;

/**
 * Checks database, collection and field names against the server's naming rules; each check returns the list of
 * problems found (empty when the name is valid).
 */
public final class NameValidator {

	private static final String DATABASE_FORBIDDEN = "/\\. \"$*<>:|?";
	private static final String FILE_NAME_FORBIDDEN = "\\/:*?\"<>|";

	private NameValidator() {
	}

	public static List<String> validateDatabaseName(String name) {
		List<String> problems = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			problems.add("The database name must not be empty.");
			return problems;
		}
		for (char c : name.toCharArray()) {
			if (DATABASE_FORBIDDEN.indexOf(c) >= 0 || c == '\0') {
				problems.add("The database name must not contain '" + (c == '\0' ? "\\0" : String.valueOf(c)) + "'.");
				break;
			}
		}
		if (name.getBytes(StandardCharsets.UTF_8).length >= 64) {
			problems.add("The database name must be shorter than 64 bytes.");
		}
		return problems;
	}

	public static List<String> validateCollectionName(String name) {
		List<String> problems = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			problems.add("The collection name must not be empty.");
			return problems;
		}
		if (name.contains("$")) {
			problems.add("The collection name must not contain '$'.");
		}
		if (name.indexOf('\0') >= 0) {
			problems.add("The collection name must not contain the null character.");
		}
		if (name.startsWith("system.")) {
			problems.add("The collection name must not start with 'system.'.");
		}
		return problems;
	}

	public static List<String> validate(String name) {
		return validateCollectionName(name);
	}

	/**
	 * Checks a field name; the path of its parent only names the field in the message.
	 */
	public static List<String> validate(String name, String parentPath) {
		List<String> problems = new ArrayList<>();
		NameValidationResult result = BsonJsonConverter.checkFieldName(name);
		if (result != NameValidationResult.IS_VALID) {
			String path = parentPath == null || parentPath.isEmpty() ? "" : " (in " + parentPath + ")";
			problems.add(result.getMessage() + path);
		}
		return problems;
	}

	/**
	 * The name of a target collection the user typed, checked as a collection name.
	 */
	public static List<String> splitNames(String text) {
		return validateCollectionName(text == null ? null : text.trim());
	}

	/**
	 * Checks that "database.collection" fits the server's namespace limit: 255 bytes from 4.4 on, 120 before.
	 */
	public static List<String> validateNamespace(ServerVersion version, String database, String collection) {
		List<String> problems = new ArrayList<>();
		int limit = version != null && version.isAtLeast(ServerVersion.of(4, 4)) ? 255 : 120;
		String namespace = database + "." + collection;
		if (namespace.getBytes(StandardCharsets.UTF_8).length > limit) {
			problems.add("The namespace '" + namespace + "' is longer than " + limit + " bytes.");
		}
		return problems;
	}

	/**
	 * A message when the database already holds a collection of that name.
	 */
	public static Optional<String> checkExists(ServerConnection connection, String database, String collection) {
		if (connection.getCollectionNames(database).contains(collection)) {
			return Optional.of("A collection named '" + collection + "' already exists in database '" + database + "'.");
		}
		return Optional.empty();
	}

	/**
	 * The text with every character that a file name cannot hold replaced.
	 */
	public static String sanitize(String text, String replacement) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (FILE_NAME_FORBIDDEN.indexOf(c) >= 0 || Character.isISOControl(c)) {
				sb.append(replacement);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
