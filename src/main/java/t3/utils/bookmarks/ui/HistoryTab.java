/*
 * Builds the history tab of the history and bookmark window: a toolbar above a SelectableList of
 * the store's history entries, optionally narrowed by a filter. createTabContent must run before
 * the other actions; until then list is null and refresh returns at once. A mouse listener on the
 * table opens or edits the selected entry, depending on whether onEdit was given. Remove and clear
 * reload this list afterwards, while save refreshes the bookmark tab instead; opening hands the
 * entry to onOpen and closes the window.
 */
package t3.utils.bookmarks.ui;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.ItemNoun;
import t3.eldanex.gui.bookmarks.SaveCallback;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The history tab of the history and bookmark window: the store's history entries, newest first, with
 * load, edit, save as saved query, remove and clear.
 */
public class HistoryTab implements ManagerTab {

	private final HistoryBookmarkWindow host;
	private final BookmarkTab query;
	private final QueryStore store;
	private final BiConsumer onOpen;
	private final BiConsumer onEdit;
	private final BiConsumer onHistoryAction;
	private final ManagerTab bookmarkTab;
	private final Optional historyFilter;
	private final ItemNoun queryType;
	private Composite container;
	private BookmarkToolBar toolbar;
	private SelectableList list;

	/**
	 * @param onOpen told the entry to load and null
	 * @param onEdit told the entry to edit and null; may be null
	 * @param onHistoryAction told where a save started and the entry to save as a saved query
	 * @param historyFilter an optional {@link Predicate} on the entries shown
	 */
	public HistoryTab(HistoryBookmarkWindow host, BookmarkTab query, QueryStore store, BiConsumer onOpen,
			BiConsumer onEdit, BiConsumer onHistoryAction, ManagerTab bookmarkTab, Optional historyFilter) {
		this.host = host;
		this.query = query;
		this.store = store;
		this.onOpen = onOpen;
		this.onEdit = onEdit;
		this.onHistoryAction = onHistoryAction;
		this.bookmarkTab = bookmarkTab;
		// A null filter becomes an empty Optional, so refresh can test isPresent without a null
		// check.
		this.historyFilter = historyFilter == null ? Optional.empty() : historyFilter;
		this.queryType = BookmarkTab.getQueryType(query);
	}

	@Override
	public Composite createTabContent(Composite tabContainer) {
		container = new Composite(tabContainer, SWT.NONE);
		// layoutTab creates the toolbar before the list exists, so the toolbar is there when a
		// selection change calls setActionsEnabled.
		container.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 5).create());
		layoutTab(container);
		// Every selection change passes true, and setActionsEnabled then checks the real
		// selection, so clearing the selection turns save off again.
		list = new SelectableList(container, this, items -> setActionsEnabled(true));
		// Without an edit callback, the table's mouse listener opens the entry; with one, it edits
		// it.
		list.getTable().addMouseListener(onEdit == null ? new HistoryOpenListener(this) : new HistoryEditListener(this));
		return container;
	}

	@Override
	public void layoutTab(Composite tab) {
		toolbar = new BookmarkToolBar(tab, ManagerMode.HISTORY, query, e -> performSave(),
				e -> performRemove(), e -> performClear(), null);
	}

	@Override
	public QueryStore getPageSource() {
		return store;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh() {
		if (list == null) {
			return;
		}
		List<BookmarkItem> history = store.getHistory();
		if (historyFilter.isPresent()) {
			// The cast assumes the Optional holds a Predicate of entries; history then becomes a
			// filtered copy, and only the shown entries count below.
			history = history.stream().filter((Predicate<BookmarkItem>) historyFilter.get()).toList();
		}
		list.setItems(history);
		// An empty result turns save and default off; otherwise they still need a selection, as
		// setActionsEnabled checks.
		setActionsEnabled(!history.isEmpty());
	}

	@Override
	public void refreshData() {
		refresh();
	}

	@Override
	public void setActionsEnabled(boolean enable) {
		// Save and default need both enable and a non-empty selection, while clear depends only on
		// the table having rows, so it stays on even when enable is false. toolbar is used
		// directly, so createTabContent must have run.
		boolean selected = enable && list != null && !list.getSelectedItems().isEmpty();
		toolbar.setSaveEnabled(selected);
		toolbar.setDefaultEnabled(selected);
		toolbar.setClearEnabled(list != null && !list.isEmpty());
	}

	@Override
	public void reset() {
		refresh();
	}

	private BookmarkItem selectedEntry() {
		List<?> selected = list.getSelectedItems();
		// A true result means there is no single entry to act on, so null is returned and the
		// callers do nothing.
		if (validateSingleSelection(container, selected)) {
			return null;
		}
		return (BookmarkItem) selected.get(0);
	}

	void openSelected() {
		performLoad();
	}

	void editSelected() {
		BookmarkItem entry = selectedEntry();
		if (entry != null) {
			onEdit.accept(entry, null);
		}
	}

	@Override
	public void performLoad() {
		BookmarkItem entry = selectedEntry();
		if (entry != null) {
			// The window closes only after an entry was handed over; without a single selection it
			// stays open.
			onOpen.accept(entry, null);
			host.closeWindow();
		}
	}

	@Override
	public void performSave() {
		// onNone reports that nothing was picked to save; onSelected passes the entry on as a
		// save-as from history.
		handleSaveAction(new SaveCallback() {
			@Override
			public void onNone() {
				MessageDialogs.showError(container.getShell(), "Failed Operation",
						String.format("Please select the %s to save.", queryType));
			}

			@Override
			public void onSelected(BookmarkItem item) {
				if (onHistoryAction != null) {
					onHistoryAction.accept(BookmarkContext.QUERY_SAVE_AS_BUTTON, item);
				}
				// Runs even when onHistoryAction is null, so the bookmark tab can show a saved
				// query made through the callback.
				bookmarkTab.refresh();
			}
		}, list);
	}

	@Override
	public void performRemove() {
		List<?> selected = list.getSelectedItems();
		// An empty selection returns before asking, and a declined confirmation removes nothing.
		if (selected.isEmpty() || !confirmDelete(container, selected.size())) {
			return;
		}
		// Removal goes through the static QueryStore.removeAll with the selected items rather than
		// through this tab's store; the list is then reloaded from the store.
		QueryStore.removeAll(selected);
		refresh();
	}

	@Override
	public void performClear() {
		if (!confirmClear(container, "the " + queryType + " history")) {
			return;
		}
		// The store's clearHistory runs whether or not a filter narrows what this tab shows.
		store.clearHistory();
		refresh();
	}

	@Override
	public ItemNoun getQueryType() {
		return queryType;
	}
}
