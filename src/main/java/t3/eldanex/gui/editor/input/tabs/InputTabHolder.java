package t3.eldanex.gui.editor.input.tabs;

import t3.utils.tabfolder.support.TabContent;

/**
 * A tab content that wraps the control the user edits in.
 */
public interface InputTabHolder {

	/**
	 * Returns the wrapped tab content, not this holder.
	 */
	TabContent getWrappedControl();
}
