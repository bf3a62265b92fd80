package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;

import t3.utils.tabfolder.support.DockTabItem;

/**
 * Lets a tab's close button close it only when its content allows closing.
 */
public class TabFolderAdapter extends CTabFolder2Adapter {

	@Override
	public void close(CTabFolderEvent event) {
		// Only dock tab items are checked; for any other item doit is left untouched.
		if (event.item instanceof DockTabItem)
			event.doit = ConnectionOpener.canClose((DockTabItem) event.item);
	}
}
