package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import utils.docsview.CollectionResultsView;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.collection.CollectionTabs;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.SearchResult;
import app.utils.document.Document2;
import t3.utils.mongo.DocumentReader;
import t3.utils.settings.AppSettings;

/**
 * On selecting a result,
 * open its collection and insert the document as a query.
 */
class EditQueryListener extends SelectionAdapter {

	final SearchView view;

	EditQueryListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		if (AppEnvironment.checkFeature(view.getShell(), AppFeature.VALUE_SEARCH) == false) {
			return;
		}

		// get the currently selected item (row)
		final TableItem[] selection = view.resultsViewer.getTable().getSelection();
		// Zero rows or several rows both do nothing; only a single selected row is opened.
		if (selection.length != 1) {
			return;
		}

		// if a row/document is selected, open it
		final SearchResult row = (SearchResult) selection[0].getData();
		final Document2 document = row.getEntry().getDocument();

		// Opens a tab for the result's collection on the view's connection.
		final CollectionResultsView panel = CollectionTabs.openTab(MainWindow.getInstance().getMainFolder(),
				row.getDatabase(), row.getCollection(), view.getConnection());

		// A null panel means no tab was opened, so nothing is inserted.
		if (panel == null) {
			return;
		}

		// The compact text is wrapped in braces before it is inserted into the panel.
		final String json = new DocumentReader().compact().write(document.getNamedNode()).text;

		// insert json to new panel
		panel.insertDocument("{ " + json + " }");

		// show the panel in the default view
		panel.showView(AppSettings.getInstance().getDefaultView(), 0);
	}

}
