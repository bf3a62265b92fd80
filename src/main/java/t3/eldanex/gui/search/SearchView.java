/*
 * Runs a text search over MongoDB documents on a background thread and shows each matching field
 * as a row of a five-column table. The constructor builds the search bar, the advanced query bar
 * and the table. search() copies the controls into an immutable SearchQuery, clears the old rows
 * and starts runSearch. The worker reads each non-system collection of the chosen database, or of
 * every database when none is given, and turns each document into key-path and value matches that
 * it posts to the UI thread. A shared generation counter ties each worker and its queued callbacks
 * to one run, so Clear or a new search drops work from older runs.
 */
package t3.eldanex.gui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import app.utils.KeyKind;
import app.utils.NamedThread;
import app.utils.SearchResult;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The value search tab: finds a text in the keys and values of the documents of every collection of a
 * database (or of every database), and lists each matching field with the match highlighted. In advanced
 * mode the query bar's find query picks the documents searched in each collection.
 */
public class SearchView extends TabContent {

	/** Documents read from each collection when no limit is given in advanced mode. */
	static final int DOCUMENTS_PER_COLLECTION = 1000;

	/**
	 * What a search looks for and where.
	 */
	static final class SearchQuery {
		/**
		 * Immutable copy of the control state taken on the UI thread, so the background search
		 * never reads SWT widgets, which may only be touched from the UI thread.
		 */
		final String text;
		final boolean matchCase;
		final boolean searchKeys;
		final boolean searchValues;
		/**
		 * Never null as built by buildQuery; an empty Document matches every document, while
		 * projection and sort stay null when unset so they are not applied.
		 */
		final Document filter;
		final Document projection;
		final Document sort;
		/**
		 * Skip and limit apply to each collection separately; buildQuery always gives a positive
		 * limit.
		 */
		final int skip;
		final int limit;

		SearchQuery(String text, boolean matchCase, boolean searchKeys, boolean searchValues, Document filter,
				Document projection, Document sort, int skip, int limit) {
			this.text = text;
			this.matchCase = matchCase;
			this.searchKeys = searchKeys;
			this.searchValues = searchValues;
			this.filter = filter;
			this.projection = projection;
			this.sort = sort;
			this.skip = skip;
			this.limit = limit;
		}
	}

	/**
	 * May be null when the session held no connection id; runSearch then does nothing.
	 */
	private ServerConnection connection;
	/**
	 * Null means every database of the connection is searched.
	 */
	private final String database;
	final Text searchText;
	final TableViewer resultsViewer;
	final DocumentReader formatter = new DocumentReader();
	/**
	 * The query the next runSearch uses; replaced on the UI thread by buildQuery.
	 */
	SearchQuery currentQuery;
	boolean advancedMode;
	private boolean matchCase;
	private boolean searchKeys = true;
	private boolean searchValues = true;
	private final Composite advancedArea;
	private final QueryToolbar queryToolbar;
	private final Label statusLabel;
	private final Button openButton;
	/**
	 * Backing list of the viewer, changed only on the UI thread by resetResults and addResults, so
	 * the table and the count in the status label agree.
	 */
	private final List<SearchResult> results = new ArrayList<>();
	/**
	 * Incremented by every resetResults and every runSearch; a worker and each callback it queues
	 * carry the value taken at start and give up once it differs. Example: a run starts at 3, the
	 * user presses Clear (4), the worker stops before its next collection and its queued
	 * addResults(3, ...) is dropped.
	 */
	private final AtomicInteger generation = new AtomicInteger();
	/**
	 * True from the start of a run until its own finished callback or a reset; it only drives the
	 * "Searching…" status text.
	 */
	private volatile boolean running;

	SearchView(Composite parent, ServerConnection connection, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(GridLayoutBuilder.create().numColumns(1).margins(5, 5).build());

		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(GridLayoutBuilder.create().numColumns(6).margins(0, 0).build());
		bar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		searchText = new Text(bar, SWT.SEARCH | SWT.BORDER);
		searchText.setMessage("Text to find in keys and values");
		searchText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		searchText.addKeyListener(new EnterKeyListener(this));
		button(bar, "Search", SWT.PUSH).addSelectionListener(new SearchListener(this));
		button(bar, "Clear", SWT.PUSH).addSelectionListener(new ClearListener(this));
		button(bar, "Options", SWT.PUSH).addSelectionListener(new OptionsListener(this));
		button(bar, "Refresh", SWT.PUSH).addSelectionListener(new RefreshListener(this));
		Button advancedButton = button(bar, "Advanced", SWT.TOGGLE);
		advancedButton.addSelectionListener(new ToggleListener(this));

		advancedArea = new Composite(this, SWT.NONE);
		advancedArea.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).build());
		advancedArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		queryToolbar = new QueryToolbar(advancedArea, this::refreshControls, () -> "<collection>");
		button(advancedArea, "Execute", SWT.PUSH).addSelectionListener(new ExecuteListener(this));

		resultsViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		resultsViewer.setContentProvider(ArrayContentProvider.getInstance());
		Table table = resultsViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		column("Database", 120, new DelegatingStyledCellLabelProvider(new SimpleStyledLabelProvider(this)));
		column("Collection", 150, new DelegatingStyledCellLabelProvider(new StyledLabelProvider(this)));
		column("Key", 150, new DelegatingStyledCellLabelProvider(
				new HighlightLabelProvider(r -> ((SearchResult) r).getKey(), KeyKind.KEY)));
		column("Value", 200, new DelegatingStyledCellLabelProvider(
				new HighlightLabelProvider(r -> ((SearchResult) r).getValue(), KeyKind.VALUE)));
		column("Document", 400, new QueryLabelProvider(this));

		Composite footer = new Composite(this, SWT.NONE);
		footer.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).build());
		footer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		statusLabel = new Label(footer, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		openButton = button(footer, "Open in collection tab", SWT.PUSH);
		openButton.addSelectionListener(new EditQueryListener(this));
		table.addSelectionListener(new UpdateListener(this));

		// The advanced flag is read before buildQuery so the first query already reflects it;
		// setAdvancedMode needs advancedArea, which is built above.
		advancedMode = AppSettings.getInstance().getStore().getBoolean("advancedSearch", false);
		advancedButton.setSelection(advancedMode);
		setAdvancedMode(advancedMode);
		currentQuery = buildQuery();
		refreshControls();
	}

	/**
	 * Rebuilds a search tab saved with the session.
	 */
	SearchView(SearchTabDescriptor state, TabContext context) {
		// The main constructor built currentQuery from an empty search box, so it is rebuilt after
		// the text is restored and before the search starts.
		this((Composite) context.get("parent"), savedConnection(state), (String) state.get("database"));
		searchText.setText(StringUtils.defaultString((String) state.get("searchText")));
		currentQuery = buildQuery();
		runSearch();
	}

	/**
	 * Turns the saved id string back into a UUID and looks up the live connection; a state without
	 * an id yields null.
	 */
	private static ServerConnection savedConnection(SettingsMap state) {
		Object id = state.get("connectionId");
		return id == null ? null
				: MainWindow.getInstance().getConnectionRegistry().getConnection(UUID.fromString(id.toString()), false);
	}

	public static SearchView create(ServerConnection connection, String serverName, String database, Composite folder) {
		return new SearchView(folder, connection, database);
	}

	private static Button button(Composite parent, String text, int style) {
		Button button = new Button(parent, style);
		button.setText(text);
		return button;
	}

	private void column(String title, int width, org.eclipse.jface.viewers.CellLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(resultsViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
	}

	public QueryToolbar getQueryToolbar() {
		return queryToolbar;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	/**
	 * Searches for the text in the search box.
	 */
	void search() {
		// resetResults runs first so old rows and any running worker are dropped before the new
		// run takes the next generation.
		currentQuery = buildQuery();
		resetResults();
		runSearch();
		refreshControls();
	}

	/**
	 * Runs the advanced query of the query bar.
	 */
	void execute() {
		// Outside advanced mode the Execute button does nothing.
		if (advancedMode) {
			search();
		}
	}

	void clearSearch() {
		searchText.setText("");
		resetResults();
		refreshControls();
	}

	void showOptions() {
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		// Each toggle only flips a field; the new setting takes effect when the next search builds
		// its query.
		option(menu, "Match case", matchCase, () -> matchCase = !matchCase);
		option(menu, "Search in keys", searchKeys, () -> searchKeys = !searchKeys);
		option(menu, "Search in values", searchValues, () -> searchValues = !searchValues);
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem reset = new MenuItem(menu, SWT.PUSH);
		reset.setText("Reset options");
		// Restores the defaults: case-insensitive, searching both keys and values.
		reset.addListener(SWT.Selection, e -> {
			matchCase = false;
			searchKeys = true;
			searchValues = true;
		});
		reset.addSelectionListener(new ResetListener(this));
		Point location = getDisplay().getCursorLocation();
		menu.setLocation(location);
		menu.setVisible(true);
	}

	private void option(Menu menu, String text, boolean selected, Runnable toggle) {
		MenuItem item = new MenuItem(menu, SWT.CHECK);
		item.setText(text);
		item.setSelection(selected);
		item.addListener(SWT.Selection, e -> toggle.run());
		item.addSelectionListener(new UpdateListener(this));
	}

	/**
	 * The search the controls describe now.
	 */
	SearchQuery buildQuery() {
		Document filter = new Document();
		Document projection = null;
		Document sort = null;
		int skip = 0;
		int limit = DOCUMENTS_PER_COLLECTION;
		// The query bar is read only in advanced mode and when getQueryMap() is empty; otherwise
		// each collection gets an empty filter, no projection or sort, skip 0 and
		// DOCUMENTS_PER_COLLECTION documents.
		if (advancedMode && queryToolbar.getQueryMap().isEmpty()) {
			filter = parse(queryToolbar.getFilter());
			projection = StringUtils.isBlank(queryToolbar.getProjection()) ? null : parse(queryToolbar.getProjection());
			sort = StringUtils.isBlank(queryToolbar.getSort()) ? null : parse(queryToolbar.getSort());
			skip = queryToolbar.getSkip();
			// A limit of zero or less falls back to the default, e.g. a limit of 0 becomes 1000,
			// so each collection read stays bounded.
			limit = queryToolbar.getLimit() > 0 ? queryToolbar.getLimit() : DOCUMENTS_PER_COLLECTION;
		}
		return new SearchQuery(searchText.getText(), matchCase, searchKeys, searchValues, filter, projection, sort, skip,
				limit);
	}

	/**
	 * Blank text becomes an empty filter that matches every document.
	 */
	private static Document parse(String json) {
		return StringUtils.isBlank(json) ? new Document() : Document.parse(json);
	}

	/**
	 * Drops the results shown and stops a search that is still running.
	 */
	void resetResults() {
		// Bumping the generation makes any running worker and its queued callbacks stale.
		generation.incrementAndGet();
		running = false;
		results.clear();
		resultsViewer.setInput(results);
	}

	/**
	 * Searches with the current query in the background, adding results as each collection is read.
	 */
	void runSearch() {
		final SearchQuery query = currentQuery;
		// An empty search text starts no thread and leaves the generation unchanged.
		if (connection == null || query == null || StringUtils.isEmpty(query.text)) {
			return;
		}
		// Each run takes a fresh generation, which the worker compares before every collection.
		final int run = generation.incrementAndGet();
		running = true;
		refreshControls();
		new NamedThread(() -> {
			String error = null;
			try {
				List<String> databases = database != null ? List.of(database) : connection.getDatabaseNames();
				for (String db : databases) {
					for (String collection : connection.getCollectionNames(db)) {
						// A reset or a newer run takes effect between collections, not in the
						// middle of one.
						if (generation.get() != run) {
							return;
						}
						if (!collection.startsWith("system.")) {
							List<SearchResult> found = searchCollection(query, db, collection);
							// Each collection's matches are posted on their own, so rows appear
							// while the search is still going on.
							DisplayDpi.asyncExec(() -> addResults(run, found));
						}
					}
				}
			} catch (MongoException e) {
				// Only a MongoException fills the message that finished shows.
				Logger.error(e, "Value search failed");
				error = e.getMessage();
			} finally {
				// finished is queued on every exit, including the early return of a stale run,
				// where it is then ignored.
				String message = error;
				DisplayDpi.asyncExec(() -> finished(run, message));
			}
		}, "Value search").start();
	}

	private List<SearchResult> searchCollection(SearchQuery query, String db, String collection) {
		List<SearchResult> found = new ArrayList<>();
		// Because the limit is per collection, a limit of 1000 over 5 collections reads up to 5000
		// documents.
		FindIterable<Document> find = connection.getDatabase(db).getCollection(collection).find(query.filter)
				.skip(query.skip).limit(query.limit);
		if (query.projection != null) {
			find.projection(query.projection);
		}
		if (query.sort != null) {
			find.sort(query.sort);
		}
		try (MongoCursor<Document> cursor = find.iterator()) {
			while (cursor.hasNext()) {
				Document document = cursor.next();
				// One Entry per document, created at its first match and shared by all of its
				// rows, so documents without a match are never converted. Example: {a: "foo", b:
				// {c: "food"}} searched for "foo" gives rows a = "foo" and b.c = "food" that share
				// one Entry.
				SearchResult.Entry entry = null;
				List<String[]> matches = new ArrayList<>();
				collectMatches(query, "", document, matches);
				for (String[] match : matches) {
					if (entry == null) {
						entry = new SearchResult.Entry(DocumentConverter.convert(document));
					}
					found.add(new SearchResult(db, collection, entry, match[0], match[1], query.text, query.matchCase));
				}
			}
		}
		return found;
	}

	/**
	 * Adds the key path and value text of each field whose key or value holds the search text.
	 */
	private static void collectMatches(SearchQuery query, String prefix, Map<String, Object> document,
			List<String[]> matches) {
		// Key paths are joined with dots from the prefix; a nested document or array adds a
		// key-only row with an empty value when its own key matches, and then its contents are
		// searched.
		for (Map.Entry<String, Object> field : document.entrySet()) {
			String key = prefix + field.getKey();
			Object value = field.getValue();
			if (value instanceof Document || value instanceof List) {
				if (query.searchKeys && contains(field.getKey(), query)) {
					matches.add(new String[] { key, "" });
				}
				collectElement(query, key, value, matches);
			} else {
				// String.valueOf turns a null value into the text "null"; a scalar field yields at
				// most one row even when both its key and its value match.
				String text = String.valueOf(value);
				if ((query.searchKeys && contains(field.getKey(), query)) || (query.searchValues && contains(text, query))) {
					matches.add(new String[] { key, text });
				}
			}
		}
	}

	/**
	 * Array items have no key, so only their values are tested, and indexes become path segments,
	 * e.g. tags: ["x", "y"] gives the paths tags.0 and tags.1.
	 */
	private static void collectElement(SearchQuery query, String path, Object item, List<String[]> matches) {
		if (item instanceof Document) {
			collectMatches(query, path + ".", (Document) item, matches);
		} else if (item instanceof List) {
			List<?> list = (List<?>) item;
			for (int i = 0; i < list.size(); i++) {
				collectElement(query, path + "." + i, list.get(i), matches);
			}
		} else {
			String text = String.valueOf(item);
			if (query.searchValues && contains(text, query)) {
				matches.add(new String[] { path, text });
			}
		}
	}

	/**
	 * Case-insensitive matching lowercases both sides with Locale.ROOT, so the result does not
	 * depend on the default locale.
	 */
	private static boolean contains(String text, SearchQuery query) {
		return query.matchCase ? text.contains(query.text)
				: text.toLowerCase(Locale.ROOT).contains(query.text.toLowerCase(Locale.ROOT));
	}

	private void addResults(int run, List<SearchResult> found) {
		// Batches for a closed view, an older run or with no matches are ignored, since queued
		// callbacks may run after the tab is gone.
		if (isDisposed() || generation.get() != run || found.isEmpty()) {
			return;
		}
		results.addAll(found);
		resultsViewer.refresh();
		refreshControls();
	}

	private void finished(int run, String error) {
		// Only the current run clears the running flag, so a late finish from an older run cannot
		// hide a newer run's progress.
		if (isDisposed() || generation.get() != run) {
			return;
		}
		running = false;
		refreshControls();
		if (error != null) {
			statusLabel.setText("Search failed: " + error);
		}
	}

	void refreshControls() {
		if (isDisposed()) {
			return;
		}
		// Example: a run that has found 12 rows so far shows "Searching… 12 match(es)".
		statusLabel.setText((running ? "Searching\u2026 " : "") + results.size() + " match(es)");
		// Opening needs exactly one selected row.
		openButton.setEnabled(resultsViewer.getTable().getSelectionCount() == 1);
		queryToolbar.setSaved(false);
		statusLabel.getParent().layout();
	}

	void setAdvancedMode(boolean advanced) {
		advancedMode = advanced;
		// Excluding the hidden area from the GridLayout keeps it from taking space; the cast
		// relies on the GridData set in the constructor, and layout(true, true) reflows the whole
		// tab.
		advancedArea.setVisible(advanced);
		((org.eclipse.swt.layout.GridData) advancedArea.getLayoutData()).exclude = !advanced;
		layout(true, true);
	}

	@Override
	public SettingsMap saveState() {
		// Only the connection id, the database and the search text are saved, under the same keys
		// the restoring constructor reads.
		SearchTabDescriptor state = new SearchTabDescriptor();
		if (connection != null) {
			state.put("connectionId", connection.getId().toString());
		}
		state.put("database", database);
		state.put("searchText", searchText.getText());
		return state;
	}
}
