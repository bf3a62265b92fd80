/*
 * Describes a saved search tab as a settings map of type "SearchTab", version 1, and rebuilds it
 * as a SearchView bound to this descriptor and the given tab context.
 */
package t3.eldanex.gui.search;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * Searchpane tab descriptor, extends SettingsMap.
 */
public class SearchTabDescriptor extends SettingsMap {

	public SearchTabDescriptor() {
		super();
	}

	public SearchTabDescriptor(final Map source) {
		super(source);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "SearchTab";
	}

	public SearchView createView(final TabContext c) {
		return new SearchView(this, c);
	}

	@Override
	public SessionRestorer createTab(final TabContext c) {
		return createView(c);
	}

}
