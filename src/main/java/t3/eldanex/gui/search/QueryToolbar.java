/*
 * Builds and drives the query part of the search pane: a toolbar of saved-query, open, copy and
 * paste buttons above a QueryPanel holding the filter, projection, sort, skip, limit, server-side
 * flag and collation. Queries reach the panel from a file, the clipboard or a saved bookmark, and
 * each successful load runs the onChange callback the owner passed in. Copying reads the panel
 * back and either shows its reported errors or copies the query text built from it. The
 * constructor runs createControls, which creates the container, paste item and panel that the
 * other methods use.
 */
package t3.eldanex.gui.search;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.QueryToolItems;
import t3.eldanex.gui.results.dialogs.SyntaxErrorDialog;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.BsonJsonConverter;
import app.utils.ClipboardUtils;
import app.utils.FileFilters;
import app.utils.QueryKind;
import app.utils.QueryPanel;
import app.utils.QueryTextBuilder;
import app.utils.ScriptSource;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.bookmarks.ui.HistoryBookmarkWindow;
import t3.utils.bookmarks.ui.ManagerMode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.parser.ast.QueryDescriptor;
import t3.utils.queries.QueryParser;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.find.FindQuery;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.FileSelectDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

/**
 * Toolbar for searchpane for opening and copying queries.
 * This toolbar contains the imageButtons and the queryPanel.
 */
public class QueryToolbar {

	private QueryPanel queryPanel;
	/**
	 * Package-visible so PasteListener can reach its shell for the feature check; it is the parent
	 * of every control made here.
	 */
	Composite container;
	/**
	 * Its value is cast to String and passed first to QueryTextBuilder when a query is copied.
	 */
	private Supplier queryProvider;
	private QueryToolItems toolbarActions;
	private ToolItem pasteItem;
	private Runnable onChange;
	/**
	 * Matches text that, apart from surrounding whitespace, starts with { and ends with }; DOTALL
	 * lets the body span lines, so "  {a:\n1}\n" matches while "db.c.find({})" does not.
	 */
	private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

	public QueryToolbar(Composite panel, Runnable onChange, Supplier queryProvider) {
		this.queryProvider = queryProvider;
		this.onChange = onChange;
		createControls(panel);
	}

	/**
	 * Creates the contents of this part.
	 *
	 * @param panel Composite
	 */
	public void createControls(final Composite panel) {

		container = new Composite(panel, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		container.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).span(2, 1).build());
		container.setBackground(ThemeUtils.getBackground());
		
		ToolBar buttons = (ToolBar) TextFactory.TOOLBAR.create(container);
		buttons.setBackground(ThemeUtils.getBackground());
		

		// The save, open and apply callbacks are handed over as method references, which is how
		// the toolbar reaches the private applyQuery.
		toolbarActions = new QueryToolItems(buttons, QueryStore.FIND, this::saveQuery, this::openFile, this::applyQuery);

		ToolItem copyItem = new ToolItem(buttons, SWT.PUSH);
		copyItem.setImage(ColorPalette.getImage(IconKey.Copy));
		copyItem.setText("Copy query to clipboard");
		copyItem.addSelectionListener(new CopyListener(this));

		pasteItem = new ToolItem(buttons, SWT.PUSH);
		pasteItem.setImage(ColorPalette.getImage(IconKey.Paste));
		pasteItem.setText("Paste query from clipboard");
		pasteItem.addSelectionListener(new PasteListener(this));

		DisplayDpi.adapt(container);

		queryPanel = new QueryPanel(container, true, false, onChange, ThemeUtils.getBackground(), null);
	}

	/**
	 * Opens a dialog for the user to select a file, then pastes its content as a query.
	 */
	public void openFile() {
		if (AppEnvironment.checkFeature(container.getShell(), AppFeature.VALUE_SEARCH) == false) {
			return;
		}
		ScriptSource scriptSource = ScriptSource.DEFAULT;
		final FileFilters[] FILTERS = scriptSource.getFileFilters();
		try {
			String json;
			final FileSelectDialog fileDialog = new FileSelectDialog(DisplayDpi.getDisplay().getActiveShell(), "Open " + scriptSource.getName());
			File file = fileDialog.setFilters(FILTERS).selectFile();
			// A null file skips the paste, yet onChange still runs below, so the owner is notified
			// even when nothing was loaded.
			if (file != null) {
				// The whole file is read as one string in the platform's default charset.
				json = Files.readString(file.toPath(), Charset.defaultCharset());
				pasteQuery(json);
			}
			onChange.run();
		} catch (Exception e) {
			MessageDialogs.showError(DisplayDpi.getDisplay().getActiveShell(), "Execution Error",
					"Could not execute the operation. Please try again.", e);
			Logger.error(e, "Could not execute the operation. Please try again.");
		}
	}

	/**
	 * Text wrapped in braces is checked as a JSON document and becomes the filter, keeping the
	 * panel's current projection, sort, skip, limit, server-side flag and collation; any other
	 * text goes to QueryParser and the resulting descriptor is applied whole. Any exception opens
	 * a syntax error dialog showing the text, and onChange is then skipped.
	 */
	final void pasteQuery(String json) {
		try {
			if (jsonPattern.matcher(json).matches()) {
				DocumentParser parser = new DocumentParser();
				// The result is not kept: the parse is there to throw on malformed JSON before the
				// panel is changed.
				parser.parse(json, true);
				queryPanel.setQuery(json, queryPanel.getProjection(), queryPanel.getSort(),
						queryPanel.getSkip(), queryPanel.getLimit(), queryPanel.isServerSide(),
						queryPanel.getCollation());
			} else {
				QueryDescriptor qd = QueryParser.parse(json);
				if (qd == null) {
					// A null descriptor is turned into an exception so it reaches the same error
					// dialog as a parse failure.
					throw new Exception();
				}
				queryPanel.applyDescriptor(qd);
			}
			onChange.run();
		} catch (Exception e1) {
			Logger.error("A paste from clipboard error occured");
			SyntaxErrorDialog dialog = new SyntaxErrorDialog(DisplayDpi.getDisplay().getActiveShell(), "Failed to paste",
					"Failed to paste query\n\nSyntax Error:\n" + e1, json);
			dialog.open();
		}
	}

	/**
	 * Pastes the clipboard's text as the paste item does.
	 */
	public void pasteFromClipboard() {
		// Fires a synthetic selection on the paste item, so the paste goes through PasteListener
		// and its feature check rather than straight to pasteQuery.
		pasteItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * A non-empty query map is treated as errors keyed by QueryKind: for each of query, projection
	 * and sort present, the panel text is joined with commas into the dialog text and its error
	 * into the message, and nothing is copied. For example, errors for query and sort give the
	 * text "filter, sort" and a two-line message. An empty map copies the full query from
	 * QueryTextBuilder instead.
	 */
	public void copyQuery() {
		Map results = queryPanel.getQueryMap();
		if (!results.isEmpty()) {
			String copyText = "";
			String errorMessage = "";
			if (results.containsKey(QueryKind.QUERY)) {
				copyText += queryPanel.getFilter();
				errorMessage += QueryKind.QUERY.getDescription() + ": " + results.get(QueryKind.QUERY);
			}
			if (results.containsKey(QueryKind.PROJECTION)) {
				copyText += (copyText.isEmpty() ? "" : ", ") + queryPanel.getProjection();
				errorMessage += (errorMessage.isEmpty() ? "" : "\n") + QueryKind.PROJECTION.getDescription() + ": "
						+ results.get(QueryKind.PROJECTION);
			}
			if (results.containsKey(QueryKind.SORT)) {
				copyText += (copyText.isEmpty() ? "" : ", ") + queryPanel.getSort();
				errorMessage += (errorMessage.isEmpty() ? "" : "\n") + QueryKind.SORT.getDescription() + ": "
						+ results.get(QueryKind.SORT);
			}
			SyntaxErrorDialog dialog = new SyntaxErrorDialog(DisplayDpi.getDisplay().getActiveShell(), "Failed to copy",
					"Failed to copy query\n\nSyntax Error:\n" + errorMessage, copyText);
			dialog.open();
			return;
		}
		String instance = QueryTextBuilder.build((String) queryProvider.get(), queryPanel.getFilter(), queryPanel.getProjection(),
				queryPanel.getSort(), queryPanel.getSkip(), queryPanel.getLimit(), queryPanel.isServerSide(),
				queryPanel.getCollation());
		ClipboardUtils.copyText(instance);
	}

	public void dispose() {
		// Disposes the container, and with it the toolbar built inside it, only while it is not
		// already disposed.
		if (!DisplayDpi.isDisposed(container)) {
			container.dispose();
		}
	}

	public void setQuery(String filter, String projection, String sort, int skip, int limit, boolean isServerSide,
			Collation collation) {
		queryPanel.setQuery(filter, projection, sort, skip, limit, isServerSide, collation);
	}

	public String getFilter() {
		return queryPanel.getFilter();
	}

	public String getProjection() {
		return queryPanel.getProjection();
	}

	public String getSort() {
		return queryPanel.getSort();
	}

	public int getSkip() {
		return queryPanel.getSkip();
	}

	public int getLimit() {
		return queryPanel.getLimit();
	}

	public void setSaved(boolean saved) {
		queryPanel.setSaved(saved);
	}

	public Map getQueryMap() {
		return queryPanel.getQueryMap();
	}

	/**
	 * Disables the saved-query items, the paste item and the panel; the copy item is a local and
	 * stays enabled.
	 */
	public void setEnabled(boolean isEnabled) {
		toolbarActions.setEnabled(isEnabled);
		pasteItem.setEnabled(isEnabled);
		queryPanel.setEnabled(isEnabled);
	}

	/**
	 * Loads a saved FindQuery into the panel, converting its collation spec to a Collation, then
	 * runs onChange; reached from the toolbar's apply action and the bookmark window's callback.
	 */
	private void applyQuery(FindQuery query) {
		queryPanel.setQuery(query.getFilter(), query.getProjection(), query.getSort(), query.getSkip(), query.getLimit(),
				query.isServerSide(), BsonJsonConverter.toCollation(query.getCollationSpec()));
		onChange.run();	
	}

	public void saveQuery() {
		// Uses hasFeature, which takes no shell, where the other entry points here use
		// checkFeature with one.
		if (AppEnvironment.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY) == false) {
			return;
		}
		
		// The dialog's callback casts the chosen item to FindQuery and loads it through
		// applyQuery.
		HistoryBookmarkWindow dlg = new HistoryBookmarkWindow(container.getShell(), BookmarkTab.EXPORT_QUERY_TAB, ManagerMode.BOOKMARK, Optional.empty(), QueryStore.FIND, QueryStore.FIND, (id, folder) -> applyQuery((FindQuery) id), null, null);
		dlg.open();
	}
}
