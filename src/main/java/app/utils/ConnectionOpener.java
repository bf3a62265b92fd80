package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.tabfolder.support.TabFolder;

/**
 * Checks, titles and reloads the contents of dock tabs.
 */
public final class ConnectionOpener {

	private ConnectionOpener() {
	}

	/**
	 * True when the tab has no content or its content agrees to close; a content that refuses but closes on request
	 * (a tutorial) is asked to close its tab.
	 */
	public static boolean canClose(DockTabItem tab) {
		TabContent content = tab.getTabControl();
		// The fully named type differs from the imported TabContent; when it refuses, its own
		// close(false) answer decides.
		if (content instanceof t3.utils.gui.TabContent && !content.isDisposed() && !content.canClose())
			return ((t3.utils.gui.TabContent) content).close(false);
		// A missing or disposed content never blocks closing.
		return content == null || content.isDisposed() || content.canClose();
	}

	/**
	 * True when every tab may close; stops at the first that may not.
	 */
	public static boolean check(DockTabItem[] tabs) {
		// allMatch stops at the first refusal, so the later tabs are not asked.
		return Arrays.stream(tabs).allMatch(ConnectionOpener::canClose);
	}

	/**
	 * Reloads every tab of the folder whose content can be reloaded.
	 */
	public static void reloadAll(TabFolder folder) {
		for (DockTabItem tab : folder.getDTabs()) {
			// Tabs whose content is not Refreshable are left alone.
			if (tab.getTabControl() instanceof Refreshable)
				((Refreshable) tab.getTabControl()).refresh();
		}
	}

	/**
	 * Titles a tab "database.collection" (the database only when the settings show it); the tooltip always
	 * names both.
	 */
	public static void setTabTitle(DockTabItem tab, NamespaceType type, StyledString database, StyledString collection) {
		if (tab == null || tab.isDisposed())
			return;
		StyledString full = new StyledString();
		// E.g. "sales" and "orders": the title is "orders" or "sales.orders", and the tooltip is
		// always "sales.orders".
		full.append(database).append(".").append(collection);
		StyledString title = AppSettings.getInstance().isShowDatabaseInTitle() ? full : new StyledString().append(collection);
		tab.setStyledText(title);
		tab.setStyledToolTipText(full);
	}

	/**
	 * Puts the tab's namespace first in the recently used namespaces of its kind (at most ten, in the
	 * preferences).
	 */
	public static void remember(DockTabItem tab, RecentKind kind, StyledString database, StyledString collection) {
		remember(tab, kind, database.getString(), collection.getString());
	}

	public static void remember(DockTabItem tab, RecentKind kind, String database, String collection) {
		if (tab == null || tab.isDisposed())
			return;
		// One list per kind, stored under a key such as "recentNamespaces." plus the kind name.
		String key = "recentNamespaces." + kind.name();
		String namespace = database + "." + collection;
		PropertyStore preferences = AppSettings.getInstance().getPreferences();
		// Stored as one newline-joined string; an unset preference splits to a single empty entry.
		List<String> recent = new ArrayList<>(Arrays.asList(preferences.getString(key, "").split("\n")));
		// Drops that empty entry, and the namespace itself, so it moves to the front rather than
		// repeating.
		recent.removeIf(entry -> entry.isEmpty() || entry.equals(namespace));
		recent.add(0, namespace);
		// Keeps ten at most: with ten stored, adding a new one drops the oldest.
		preferences.setString(key, String.join("\n", recent.subList(0, Math.min(10, recent.size()))));
	}
}
