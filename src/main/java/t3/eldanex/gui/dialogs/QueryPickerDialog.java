package t3.eldanex.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.BsonJsonConverter;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.input.IntelliShellTab;
import t3.eldanex.gui.search.SearchView;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.find.FindQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tree.CollectionRef;

/**
 * Opens a saved query in the tab of its kind: a script in a new IntelliShell tab, a pipeline in the aggregation
 * editor of the collection selected in the connection tree, a find query in the query bar of the selected value
 * search tab or else in a new tab of the collection selected in the connection tree, an SQL query in a new SQL query
 * tab.
 */
public class QueryPickerDialog {

	private final Shell shell;
	private final BookmarkItem query;

	public QueryPickerDialog(Shell shell, BookmarkItem query) {
		this.shell = shell;
		this.query = query;
	}

	/**
	 * @return the ordinal of the {@link BookmarkTab} the query was opened in, or -1 when it was not opened
	 */
	public int open() {
		MainWindow window = MainWindow.getInstance();
		// Results are BookmarkTab ordinals, so reordering that enum changes what callers get.
		switch (query.getType()) {
			case SCRIPT:
				IntelliShellTab shellTab = window.openShell("My Resources");
				// No shell tab opened: nothing is loaded and -1 returned.
				if (shellTab == null) {
					return -1;
				}
				shellTab.loadFromStore(query);
				return BookmarkTab.INTELLI_SHELL.ordinal();
			case AGGREGATION:
				// -1 when openAggregation reports that nothing was opened.
				return window.getSidePanel().getTreeController().openAggregation(query) ? BookmarkTab.AGGREGATION_EDITOR.ordinal() : -1;
			case QUERY:
				// No main folder counts as no selected tab.
				DockTabItem tab = window.getMainFolder() == null ? null : window.getMainFolder().getSelectedDTab();
				FindQuery find = new FindQuery(query.getText());
				// An open value search tab wins over the tree selection; only its query bar is
				// filled.
				if (tab != null && tab.getControl() instanceof SearchView) {
					((SearchView) tab.getControl()).getQueryToolbar().setQuery(find.getFilter(), find.getProjection(), find.getSort(),
							find.getSkip(), find.getLimit(), find.isServerSide(), BsonJsonConverter.toCollation(find.getCollationSpec()));
					return BookmarkTab.COLLECTION_TAB.ordinal();
				}
				Object selected = window.getSidePanel().getTreeController().getSelectedElement();
				// Collation and the server-side flag reach only the search tab; a new collection
				// tab gets filter through limit.
				if (selected instanceof CollectionRef) {
					CollectionRef node = (CollectionRef) selected;
					CollectionTabs.open(node.getConnection(), node.getDatabaseName(), node.getName())
							.find(find.getFilter(), find.getProjection(), find.getSort(), find.getSkip(), find.getLimit());
					return BookmarkTab.COLLECTION_TAB.ordinal();
				}
				// Neither a search tab nor a tree collection: nothing opens and -1 is returned.
				MessageDialogs.showInfo(shell, "Open query", "Select the collection to run the query on in the connection tree.");
				return -1;
			// Every other kind, SQL included, opens a new SQL query tab.
			default:
				SqlQueryTab sqlTab = window.openSqlQuery();
				if (sqlTab == null) {
					return -1;
				}
				sqlTab.showQuery(query, true);
				return BookmarkTab.SQL_TAB.ordinal();
		}
	}
}
