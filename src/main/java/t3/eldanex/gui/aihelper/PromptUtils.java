package t3.eldanex.gui.aihelper;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import t3.eldanex.gui.aihelper.model.ColumnHint;
import t3.eldanex.gui.aihelper.model.PromptDataInfo;
import t3.eldanex.gui.aihelper.model.PromptDataKey;
import t3.eldanex.gui.fieldtree.FieldTree;
import t3.eldanex.gui.fieldtree.ScanSettings;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.utils.export.collection.CollectionSource;
import t3.utils.settings.stores.AiSettingsStore;
import t3.utils.tabfolder.support.TabContent;

/**
 * The rules of the AI helper's prompts: the header of the system prompt for the panel's owner, the scan the
 * field hints come from, merging a rescan with the user's choices and fitting the answer's collection names.
 */
public final class PromptUtils {

	private static final String TITLE = "AI Helper";
	/**
	 * A name matching this pattern can stand in db.NAME; any other name needs db.getCollection.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

	private PromptUtils() {
	}

	public static boolean isLegacyMode() {
		return AiSettingsStore.getInstance().isLegacyMode();
	}

	/**
	 * The title of the popped-out panel: the helper's name and the tab it belongs to.
	 */
	public static String getCallerTitle(Object caller) {
		// Callers that are not tabs, null included, get just the helper's name.
		return caller instanceof TabContent ? TITLE + " - " + ((TabContent) caller).getTitle() : TITLE;
	}

	/**
	 * Names the owner of the panel in telemetry.
	 */
	public static String getCallerId(Object caller) {
		// A null caller gives an empty id.
		return caller == null ? "" : caller.getClass().getSimpleName();
	}

	/**
	 * The start of the system prompt: SQL queries for an SQL query tab, else MongoDB shell queries; the
	 * collections and their fields follow it.
	 */
	public static String getPromptHeader(Class<?> callerClass) {
		// Subclasses of SqlQueryTab also get SQL.
		String language = SqlQueryTab.class.isAssignableFrom(callerClass) ? "SQL queries (SELECT statements)"
				: "MongoDB queries in mongo shell syntax (db.collection.find(...) or db.collection.aggregate([...]))";
		return "You are an assistant that writes " + language + " for the user's question. Answer in markdown and put"
				+ " each query in a code block. Use only the collections and fields below.";
	}

	/**
	 * The scan the prompt's field hints come from: the default scan settings, with embedded documents.
	 */
	public static FieldTree newFieldTree() {
		return new FieldTree(new ScanSettings(), true, false);
	}

	/**
	 * Keeps the user's choices over a rescan: a field of the new hints stays enabled only when it was enabled
	 * before.
	 */
	public static void mergeInto(PromptDataInfo info, List<ColumnHint> enabledBefore) {
		// Matched by path only: a field keeps its earlier state even if its type changed, and
		// paths new to the rescan start disabled. For example, before {a, b}, rescan {a, c}: a
		// stays enabled, c is disabled.
		Set<String> enabled = enabledBefore.stream().map(ColumnHint::getPath).collect(Collectors.toSet());
		info.getFields().forEach(field -> field.setEnabled(enabled.contains(field.getPath())));
	}

	public static boolean matches(PromptDataKey key, CollectionSource collection) {
		// A null connection id never matches, not even another null. Database and collection names
		// must be equal exactly.
		return key.connectionId() != null && key.connectionId().equals(collection.getConnectionId())
				&& key.database().equals(collection.getDatabase()) && key.collection().equals(collection.getCollection());
	}

	/**
	 * The trimmed answer with the helper's collections named so that the shell runs it: {@code db.NAME.} of a
	 * collection whose name is no identifier becomes {@code db.getCollection("NAME").}.
	 */
	public static String applyNames(String answer, List<CollectionSource> collections, String database, Object caller) {
		// A null answer becomes the empty string.
		String text = answer == null ? "" : answer.trim();
		for (CollectionSource collection : collections) {
			String name = collection.getCollection();
			// For example, "my-coll" turns db.my-coll.find() into
			// db.getCollection("my-coll").find().
			if (!IDENTIFIER.matcher(name).matches()) {
				// A literal replace, not a regex; only the exact "db.NAME." form is rewritten.
				text = text.replace("db." + name + ".", "db.getCollection(\"" + name + "\").");
			}
		}
		return text;
	}
}
