package t3.utils.tabfolder.support;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.WindowState;

/**
 * The saved state of a dock: its window, its sashes and folders with their tabs, under the dock's type name.
 */
public class TabSnapshot extends WindowState {

	private final String type;

	public TabSnapshot(SessionRestorer owner) {
		this.type = owner.getTypeName();
	}

	public TabSnapshot(Map<?, ?> saved) {
		super(saved);
		// String.valueOf turns a missing type into the text "null" rather than failing.
		this.type = String.valueOf(saved.get(TYPE_KEY));
	}

	@Override
	public String getType() {
		return type;
	}
}
