/*
 * Query panel that passes every constructor argument straight to BaseQueryPanel and hands
 * context-menu building to a QueryTargetSelector, so the selector decides which items appear in
 * this panel's menu.
 */
package t3.eldanex.gui.bookmarks;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import eldanex.gui.BaseQueryPanel;
import eldanex.gui.PanelContext;

class ForwardingQueryPanel extends BaseQueryPanel {
	final QueryTargetSelector menuHandler;

	ForwardingQueryPanel(final QueryTargetSelector menuHandler,
                         final Composite parent,
                         final PanelContext panelContext,
                         final Supplier refreshListener,
                         final Runnable copyBookmarksAction,
                         final Runnable pasteBookmarkAction,
                         final Runnable exportBookmarksAction,
                         final Runnable importBookmarksAction,
                         final Consumer bookmarksChangedListener,
                         final boolean reviewBookmarkLock,
                         final boolean reviewBookmarkDelete,
                         final boolean isTeampSharing) {
		super(parent, panelContext, refreshListener, copyBookmarksAction, pasteBookmarkAction, exportBookmarksAction, importBookmarksAction, bookmarksChangedListener, reviewBookmarkLock, reviewBookmarkDelete, isTeampSharing);
		this.menuHandler = menuHandler;
	}

	/**
	 * The base class's own populateMenu is not called here, so the menu holds only what the
	 * selector adds.
	 */
	@Override
	protected void populateMenu(Menu menu) {
		menuHandler.populateMenu(menu);
	}
}
