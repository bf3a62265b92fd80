package eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import com.mongodb.DBRef;
import com.mongodb.client.FindIterable;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.Formatter;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.common.history.CollectionHistorySupport;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docsview.binaryedit.BinaryDataEditor;
import t3.utils.docsview.binaryedit.BinaryEditorBase;
import t3.utils.docsview.binaryedit.CustomSubtypeEditor;
import t3.utils.docsview.binaryedit.ExampleInputPanel;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.DeleteDocumentsDialog;
import t3.utils.docsview.dialogs.DeleteQueryMode;
import t3.utils.docsview.dialogs.FieldNameDialog;
import t3.utils.docsview.dialogs.UpdateDocumentsDialog;
import t3.utils.docsview.dialogs.UpdateQueryMode;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import t3.utils.tabfolder.support.AbstractConnectionTab;
import utils.docsview.DocumentWrites;

/**
 * The tab of one collection: a find (filter, projection, sort, skip, limit) whose result is shown a page at a time as
 * a tree, a table or JSON, with the document count, and the edits of the documents shown.
 */
public class CollectionPanel extends AbstractConnectionTab {

	public static final int TREE_VIEW = 0;
	public static final int TABLE_VIEW = 1;
	public static final int JSON_VIEW = 2;

	static final int[] PAGE_SIZES = { 10, 20, 50, 100, 200, 500, 1000 };

	private final String databaseName;
	private final String collectionName;
	private final DocumentWrites writes;
	private static final Formatter FORMATTER = new Formatter();

	private final DocumentReader reader = new DocumentReader();

	private Text filterText;
	private Text projectionText;
	private Text sortText;
	private Text skipText;
	private Text limitText;
	private Combo viewTypeCombo;
	private ToolItem firstPageItem;
	private ToolItem prevPageItem;
	private ToolItem nextPageItem;
	private Combo pageSizeCombo;
	private Label rangeLabel;
	private Label countLabel;
	private StackLayout stackLayout;
	private TreeViewer treeViewer;
	private TableViewer tableViewer;
	private StyledText jsonText;
	private Text searchText;
	private Button regexButton;
	private Button caseButton;
	private Button lockButton;

	private Document filter = new Document();
	private Document projection;
	private Document sort;
	private int skip;
	private int limit;
	private int pageSize = 50;
	private int pageOffset;
	private long totalCount;
	private List<Document2> documents = new ArrayList<>();
	private int viewType = TREE_VIEW;

	public CollectionPanel(Composite parent, int style, ServerConnection connection, String databaseName, String collectionName) {
		super(parent, style, connection);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.writes = new DocumentWrites(connection, databaseName, collectionName);
		setTitle(collectionName);
		createContents();
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	private void createContents() {
		setLayout(new GridLayout(1, false));

		Composite queryBar = new Composite(this, SWT.NONE);
		queryBar.setLayout(new GridLayout(10, false));
		queryBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		filterText = queryField(queryBar, "Query:", "{}", 200);
		projectionText = queryField(queryBar, "Projection:", "", 120);
		sortText = queryField(queryBar, "Sort:", "", 100);
		skipText = queryField(queryBar, "Skip:", "0", 40);
		limitText = queryField(queryBar, "Limit:", "0", 40);
		for (Text field : new Text[] { filterText, projectionText, sortText, skipText, limitText }) {
			field.addListener(SWT.DefaultSelection, e -> runFind());
		}

		Composite toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new GridLayout(11, false));
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Button findButton = new Button(toolbar, SWT.PUSH);
		findButton.setText("Find");
		findButton.addListener(SWT.Selection, e -> runFind());
		viewTypeCombo = new Combo(toolbar, SWT.READ_ONLY);
		viewTypeCombo.setItems("Tree View", "Table View", "JSON View");
		viewTypeCombo.select(TREE_VIEW);
		viewTypeCombo.addListener(SWT.Selection, e -> showView(viewTypeCombo.getSelectionIndex()));
		ToolBar pageToolBar = new ToolBar(toolbar, SWT.FLAT);
		firstPageItem = pageItem(pageToolBar, "|<", "First page", this::firstPage);
		prevPageItem = pageItem(pageToolBar, "<", "Previous page", this::previousPage);
		nextPageItem = pageItem(pageToolBar, ">", "Next page", this::nextPage);
		pageSizeCombo = new Combo(toolbar, SWT.DROP_DOWN);
		for (int size : PAGE_SIZES) {
			pageSizeCombo.add(String.valueOf(size));
		}
		pageSizeCombo.setText(String.valueOf(pageSize));
		GridData pageSizeData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		pageSizeData.widthHint = 70;
		pageSizeCombo.setLayoutData(pageSizeData);
		pageSizeCombo.addListener(SWT.Selection, e -> setPageSize(Integer.parseInt(pageSizeCombo.getText())));
		pageSizeCombo.addListener(SWT.DefaultSelection, e -> {
			try {
				setPageSize(Integer.parseInt(pageSizeCombo.getText().trim()));
			} catch (NumberFormatException ex) {
				pageSizeCombo.setText(String.valueOf(pageSize));
			}
		});
		rangeLabel = new Label(toolbar, SWT.NONE);
		rangeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		countLabel = new Label(toolbar, SWT.NONE);
		countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText = new Text(toolbar, SWT.BORDER | SWT.SEARCH);
		searchText.setMessage("Find value");
		GridData searchData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		searchData.widthHint = 140;
		searchText.setLayoutData(searchData);
		regexButton = new Button(toolbar, SWT.CHECK);
		regexButton.setText("Regex");
		caseButton = new Button(toolbar, SWT.CHECK);
		caseButton.setText("Match case");
		searchText.addListener(SWT.DefaultSelection,
				e -> findValue(searchText.getText(), regexButton.getSelection(), caseButton.getSelection()));
		lockButton = new Button(toolbar, SWT.TOGGLE);
		lockButton.setText("Lock");
		lockButton.setToolTipText("Read-only lock: no changes to the documents from this tab");
		lockButton.addListener(SWT.Selection, e -> setReadOnlyLock(lockButton.getSelection()));

		Composite stack = new Composite(this, SWT.NONE);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		stack.setLayout(stackLayout);
		createTreeView(stack);
		createTableView(stack);
		createContextMenu();
		jsonText = new StyledText(stack, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		stackLayout.topControl = treeViewer.getControl();
		updatePaging();
	}

	private static Text queryField(Composite parent, String label, String value, int width) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setText(value);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, width >= 100, false);
		data.widthHint = width;
		text.setLayoutData(data);
		return text;
	}

	private static ToolItem pageItem(ToolBar toolBar, String text, String tip, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tip);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	private void createTreeView(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((DocumentField) element).getChildren().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((DocumentField) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((DocumentField) element).isContainer() && ((DocumentField) element).getChildCount() > 0;
			}
		});
		treeColumn("Key", 220, field -> field instanceof Document2 ? documentLabel((Document2) field) : field.getName());
		treeColumn("Value", 320, field -> FORMATTER.format(field));
		treeColumn("Type", 120, field -> field.getType().getDescription());
		treeViewer.setInput(documents);
		treeViewer.addDoubleClickListener(e -> {
			DocumentField field = getSelectedField();
			if (field != null && !field.isContainer()) {
				editSelectedValue();
			}
		});
	}

	private void treeColumn(String title, int width, java.util.function.Function<DocumentField, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((DocumentField) element);
			}
		});
	}

	private void createTableView(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
	}

	private String documentLabel(Document2 document) {
		DocumentField id = document.getIdField();
		return "(" + (pageOffset + documents.indexOf(document) + 1) + ") " + (id == null ? "{ }" : "{_id: " + reader.format(id) + "}");
	}

	private void createContextMenu() {
		Menu menu = new Menu(treeViewer.getControl());
		MenuItem jsonItem = new MenuItem(menu, SWT.CASCADE);
		jsonItem.setText("Copy Documents as JSON");
		Menu jsonMenu = new Menu(jsonItem);
		jsonItem.setMenu(jsonMenu);
		for (ExportFormat flavour : ExportFormat.values()) {
			menuItem(jsonMenu, flavour.userFriendlyString, () -> copyDocumentsAsJson(flavour));
		}
		menuItem(menu, "Copy Documents as CSV", () -> copyDocuments(CopyFormat.CSV, true));
		menuItem(menu, "Copy Documents as CSV (no headers)", () -> copyDocuments(CopyFormat.CSV, false));
		menuItem(menu, "Copy Documents for Excel", () -> copyDocuments(CopyFormat.EXCEL, true));
		menuItem(menu, "Copy Documents for Excel (no headers)", () -> copyDocuments(CopyFormat.EXCEL, false));
		menuItem(menu, "Copy Value", this::copySelectedValue);
		new MenuItem(menu, SWT.SEPARATOR);
		menuItem(menu, "Follow Reference", () -> {
			DocumentField field = getSelectedField();
			if (field != null) {
				followReference(field);
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		menuItem(menu, "Edit Value...", this::editSelectedValue);
		menuItem(menu, "Rename Field...", this::renameSelectedField);
		menuItem(menu, "Add Field/Value...", this::addFieldToSelection);
		menuItem(menu, "Remove Field/Value", this::removeSelectedField);
		new MenuItem(menu, SWT.SEPARATOR);
		menuItem(menu, "Insert Document...", () -> insertDocument("{\n  \n}"));
		menuItem(menu, "Edit Document...", this::editSelectedDocument);
		menuItem(menu, "Refresh Document", () -> getSelectedDocuments().forEach(this::refreshDocument));
		menuItem(menu, "Delete Document(s)...", this::deleteSelectedDocuments);
		new MenuItem(menu, SWT.SEPARATOR);
		menuItem(menu, "Update Dialog...", this::showUpdateDialog);
		menuItem(menu, "Delete Dialog...", this::showDeleteDialog);
		treeViewer.getControl().setMenu(menu);
		tableViewer.getControl().setMenu(menu);
	}

	private static void menuItem(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/* ---- query and paging ---- */

	/**
	 * Runs the find of the query bar from its first page.
	 */
	public void runFind() {
		try {
			filter = parseOrNull(filterText.getText());
			if (filter == null) {
				filter = new Document();
			}
			projection = parseOrNull(projectionText.getText());
			sort = parseOrNull(sortText.getText());
			skip = parseCount(skipText.getText());
			limit = parseCount(limitText.getText());
		} catch (RuntimeException e) {
			MessageDialogs.showError(getShell(), "Find", "Invalid query: " + e.getMessage());
			return;
		}
		pageOffset = 0;
		loadPage();
	}

	/**
	 * Sets the query bar and runs its find.
	 */
	public void find(String filterJson, String projectionJson, String sortJson, int skip, int limit) {
		filterText.setText(StringUtils.defaultString(filterJson));
		projectionText.setText(StringUtils.defaultString(projectionJson));
		sortText.setText(StringUtils.defaultString(sortJson));
		skipText.setText(String.valueOf(skip));
		limitText.setText(String.valueOf(limit));
		runFind();
	}

	private static Document parseOrNull(String json) {
		return StringUtils.isBlank(json) ? null : Document.parse(json);
	}

	private static int parseCount(String text) {
		int value = StringUtils.isBlank(text) ? 0 : Integer.parseInt(text.trim());
		if (value < 0) {
			throw new NumberFormatException("negative: " + value);
		}
		return value;
	}

	/**
	 * The number of documents the find gives in all: those the filter matches, less the skipped, at most the limit.
	 */
	static long resultSize(long matching, int skip, int limit) {
		long size = Math.max(0, matching - skip);
		return limit > 0 ? Math.min(size, limit) : size;
	}

	/**
	 * How many documents the page from the offset shows.
	 */
	static int pageLength(long total, int offset, int pageSize) {
		return (int) Math.max(0, Math.min(pageSize, total - offset));
	}

	private void loadPage() {
		try {
			totalCount = resultSize(writes.getCollection().countDocuments(filter), skip, limit);
			int length = pageLength(totalCount, pageOffset, pageSize);
			List<Document2> page = new ArrayList<>();
			if (length > 0) {
				FindIterable<Document> find = writes.getCollection().find(filter).skip(skip + pageOffset).limit(length);
				if (projection != null) {
					find.projection(projection);
				}
				if (sort != null) {
					find.sort(sort);
				}
				for (Document document : find) {
					page.add(DocumentConverter.convert(document));
				}
			}
			setDocuments(page);
		} catch (RuntimeException e) {
			Logger.error(e, "Find on {}.{} failed", databaseName, collectionName);
			MessageDialogs.showError(getShell(), "Find", e.getMessage());
		}
	}

	private void setDocuments(List<Document2> page) {
		documents = page;
		treeViewer.setInput(documents);
		treeViewer.expandToLevel(2);
		fillTable();
		fillJson();
		updatePaging();
	}

	private void fillTable() {
		for (TableColumn column : tableViewer.getTable().getColumns()) {
			column.dispose();
		}
		Set<String> keys = new LinkedHashSet<>();
		for (Document2 document : documents) {
			for (DocumentField field : document.getChildren()) {
				keys.add(field.getName());
			}
		}
		for (String key : keys) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
			column.getColumn().setText(key);
			column.getColumn().setWidth(150);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					DocumentField field = ((Document2) element).getChild(key);
					return field == null ? "" : FORMATTER.format(field);
				}
			});
		}
		tableViewer.setInput(documents);
	}

	private void fillJson() {
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
		StringBuilder json = new StringBuilder();
		for (Document2 document : documents) {
			json.append(DocumentConverter.convert(document).toJson(settings)).append('\n');
		}
		jsonText.setText(json.toString());
	}

	private void updatePaging() {
		int shown = documents.size();
		firstPageItem.setEnabled(pageOffset > 0);
		prevPageItem.setEnabled(pageOffset > 0);
		nextPageItem.setEnabled(pageOffset + shown < totalCount);
		rangeLabel.setText(shown == 0 ? "No documents" : "Documents " + (pageOffset + 1) + " to " + (pageOffset + shown));
		countLabel.setText(totalCount + (totalCount == 1 ? " document" : " documents"));
		rangeLabel.getParent().layout();
	}

	public void firstPage() {
		pageOffset = 0;
		loadPage();
	}

	public void previousPage() {
		pageOffset = Math.max(0, pageOffset - pageSize);
		loadPage();
	}

	public void nextPage() {
		if (pageOffset + pageSize < totalCount) {
			pageOffset += pageSize;
			loadPage();
		}
	}

	public void setPageSize(int size) {
		if (size <= 0) {
			return;
		}
		pageSize = size;
		pageSizeCombo.setText(String.valueOf(size));
		pageOffset = pageOffset / size * size;
		loadPage();
	}

	public void showView(int type) {
		viewType = type;
		viewTypeCombo.select(type);
		stackLayout.topControl = type == TABLE_VIEW ? tableViewer.getControl() : type == JSON_VIEW ? jsonText : treeViewer.getControl();
		stackLayout.topControl.getParent().layout();
	}

	public int getViewType() {
		return viewType;
	}

	public List<Document2> getDocuments() {
		return documents;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public boolean canGoNext() {
		return nextPageItem.getEnabled();
	}

	public boolean canGoBack() {
		return prevPageItem.getEnabled();
	}

	public String getRangeText() {
		return rangeLabel.getText();
	}

	public String getCountText() {
		return countLabel.getText();
	}

	public String getJsonText() {
		return jsonText.getText();
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/* ---- selection ---- */

	private List<DocumentField> getSelectedFields() {
		IStructuredSelection selection = (IStructuredSelection) (viewType == TABLE_VIEW ? tableViewer : treeViewer).getSelection();
		List<DocumentField> fields = new ArrayList<>();
		for (Object element : selection.toList()) {
			fields.add((DocumentField) element);
		}
		return fields;
	}

	private DocumentField getSelectedField() {
		List<DocumentField> fields = getSelectedFields();
		return fields.size() == 1 ? fields.get(0) : null;
	}

	public List<Document2> getSelectedDocuments() {
		Set<Document2> selected = new LinkedHashSet<>();
		for (DocumentField field : getSelectedFields()) {
			selected.add(field instanceof Document2 ? (Document2) field : field.getRoot());
		}
		return new ArrayList<>(selected);
	}

	/* ---- find, lock, copy, references ---- */

	/**
	 * Marks and selects the values of the page that hold the text, or match the regular expression.
	 */
	public List<DocumentField> findValue(String pattern, boolean regex, boolean caseSensitive) {
		if (!AppEnvironment.checkFeature(getShell(), viewType == TABLE_VIEW ? AppFeature.TABLE_VIEW_SEARCH : AppFeature.TREE_VIEW_SEARCH)) {
			return List.of();
		}
		List<DocumentField> matches = new ArrayList<>();
		try {
			for (Document2 document : documents) {
				for (Object node : document.getSubtree()) {
					DocumentField field = (DocumentField) node;
					field.setHighlight(null, false, false);
					if (!field.isContainer()
							&& !(regex ? field.findRegexMatches(pattern, caseSensitive) : field.findTextMatches(pattern, caseSensitive)).isEmpty()) {
						field.setHighlight(pattern, false, caseSensitive);
						matches.add(field);
					}
				}
			}
		} catch (PatternSyntaxException e) {
			MessageDialogs.showError(getShell(), "Find Value", "Invalid regular expression: " + e.getDescription());
			return List.of();
		}
		if (viewType == TABLE_VIEW) {
			Set<Document2> rows = new LinkedHashSet<>();
			matches.forEach(field -> rows.add(field.getRoot()));
			tableViewer.setSelection(new StructuredSelection(new ArrayList<>(rows)), true);
		} else {
			treeViewer.setSelection(new StructuredSelection(matches), true);
		}
		return matches;
	}

	/**
	 * Locks this tab read-only (a gated feature) or unlocks it.
	 */
	public boolean setReadOnlyLock(boolean locked) {
		if (locked && !AppEnvironment.checkFeature(getShell(), AppFeature.READ_ONLY_LOCK)) {
			lockButton.setSelection(false);
			return false;
		}
		setReadOnlyLocked(locked);
		lockButton.setSelection(locked);
		return true;
	}

	/**
	 * The formats documents are copied in.
	 */
	public enum CopyFormat {
		CSV, EXCEL
	}

	/**
	 * Puts the selected documents (all of the page when none is selected) on the clipboard as JSON of the given
	 * flavour, one document after the other.
	 */
	public String copyDocumentsAsJson(ExportFormat flavour) {
		List<Document2> selected = getSelectedDocuments();
		StringBuilder json = new StringBuilder();
		for (Document2 document : selected.isEmpty() ? documents : selected) {
			json.append(FORMATTER.forExport(flavour).write(document).text).append('\n');
		}
		toClipboard(json.toString());
		return json.toString();
	}

	/**
	 * Puts the selected documents (all of the page when none is selected) on the clipboard as CSV or for Excel,
	 * both gated features.
	 */
	public String copyDocuments(CopyFormat format, boolean headers) {
		if (format == CopyFormat.CSV && !AppEnvironment.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_AS_CSV)
				|| format == CopyFormat.EXCEL && !AppEnvironment.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
			return null;
		}
		List<Document2> selected = getSelectedDocuments();
		String text = formatDocuments(selected.isEmpty() ? documents : selected, format, headers);
		toClipboard(text);
		return text;
	}

	private void copySelectedValue() {
		DocumentField field = getSelectedField();
		if (field != null) {
			toClipboard(field.isContainer() ? valueJson(field) : reader.read(field));
		}
	}

	private void toClipboard(String text) {
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	private static String valueJson(DocumentField field) {
		return FORMATTER.forExport(ExportFormat.JSON_MONGOEXPORT).write(field).text;
	}

	/**
	 * Documents as CSV or tab-separated rows (for Excel): a column per top-level field, embedded objects and arrays
	 * as JSON, with a header row if asked for.
	 */
	static String formatDocuments(List<Document2> documents, CopyFormat format, boolean headers) {
		Set<String> keys = new LinkedHashSet<>();
		for (Document2 document : documents) {
			for (DocumentField field : document.getChildren()) {
				keys.add(field.getName());
			}
		}
		String separator = format == CopyFormat.CSV ? "," : "\t";
		StringBuilder out = new StringBuilder();
		if (headers) {
			List<String> cells = new ArrayList<>();
			keys.forEach(key -> cells.add(cell(key, format)));
			out.append(String.join(separator, cells)).append("\r\n");
		}
		DocumentReader reader = new DocumentReader();
		for (Document2 document : documents) {
			List<String> cells = new ArrayList<>();
			for (String key : keys) {
				DocumentField field = document.getChild(key);
				cells.add(field == null ? "" : cell(field.isContainer() ? valueJson(field) : reader.read(field), format));
			}
			out.append(String.join(separator, cells)).append("\r\n");
		}
		return out.toString();
	}

	private static String cell(String text, CopyFormat format) {
		if (format == CopyFormat.EXCEL) {
			return text.replaceAll("[\t\r\n]+", " ");
		}
		if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}

	/**
	 * Opens the document a reference points to in a new tab of its collection.
	 */
	public CollectionPanel followReference(DocumentField field) {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.FOLLOW_REFERENCE)) {
			return null;
		}
		String database = databaseName;
		String collection;
		Object id;
		if (field.getValue() instanceof DBRef) {
			DBRef ref = (DBRef) field.getValue();
			collection = ref.getCollectionName();
			id = ref.getId();
			if (ref.getDatabaseName() != null) {
				database = ref.getDatabaseName();
			}
		} else if (field instanceof DocumentArray && ((DocumentArray) field).hasChild("$ref") && ((DocumentArray) field).hasChild("$id")) {
			DocumentArray ref = (DocumentArray) field;
			collection = String.valueOf(ref.getChild("$ref").getValue());
			id = ref.getChild("$id").getValue();
			if (ref.hasChild("$db")) {
				database = String.valueOf(ref.getChild("$db").getValue());
			}
		} else {
			MessageDialogs.showInfo(getShell(), "Follow Reference", "'" + field.getPath() + "' is no reference.");
			return null;
		}
		CollectionPanel panel = CollectionTabs.openTab(getTabFolder(), database, collection, getConnection());
		panel.find(new Document("_id", id).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build()), "", "", 0, 0);
		return panel;
	}

	/* ---- edits ---- */

	private boolean checkReadOnly() {
		if (isReadOnly()) {
			MessageDialogs.showInfo(getShell(), "Read-Only", "This connection is locked read-only; documents can't be modified.");
			return true;
		}
		return false;
	}

	private boolean write(String title, Runnable change, Document2 document) {
		try {
			change.run();
		} catch (RuntimeException e) {
			Logger.error(e, "{} failed", title);
			MessageDialogs.showError(getShell(), title, e.getMessage());
			return false;
		}
		if (document != null) {
			refreshDocument(document);
		}
		return true;
	}

	/**
	 * Sets a field to the value a text gives in the given type; a change of type needs the EDIT_VALUE_TYPE feature.
	 */
	public boolean setValue(DocumentField field, FieldType type, String text) {
		if (type != field.getType() && !AppEnvironment.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
			return false;
		}
		if (checkReadOnly()) {
			return false;
		}
		Object value;
		try {
			value = DocumentWrites.parseValue(text, type);
		} catch (RuntimeException e) {
			MessageDialogs.showError(getShell(), "Set Value", "'" + text + "' is no " + type.getDescription() + " value.");
			return false;
		}
		return write("Set Value", () -> writes.setValue(field, value), field.getRoot());
	}

	/**
	 * Sets a field to binary data of the given subtype; a field of another type needs the EDIT_VALUE_TYPE feature.
	 */
	public boolean setBinaryValue(DocumentField field, int subtype, byte[] data) {
		if (field.getType() != FieldType.BINARY && !AppEnvironment.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
			return false;
		}
		if (checkReadOnly()) {
			return false;
		}
		return write("Set Value", () -> writes.setValue(field, new Binary((byte) subtype, data)), field.getRoot());
	}

	public boolean renameField(DocumentField field, String newName) {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.RENAME_FIELD) || checkReadOnly()) {
			return false;
		}
		if (field.isChildOfArray() || field instanceof Document2 || StringUtils.isBlank(newName) || newName.contains(".")) {
			MessageDialogs.showError(getShell(), "Rename Field", "Can't rename '" + field.getName() + "' to '" + newName + "'.");
			return false;
		}
		return write("Rename Field", () -> writes.renameField(field, newName), field.getRoot());
	}

	/**
	 * Adds a field to a document or an embedded object, or (with a null name) an element to an array.
	 */
	public boolean addField(DocumentField parent, String name, FieldType type, String text) {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.ADD_FIELD) || checkReadOnly()) {
			return false;
		}
		Object value;
		try {
			value = DocumentWrites.parseValue(text, type);
		} catch (RuntimeException e) {
			MessageDialogs.showError(getShell(), "Add Field", "'" + text + "' is no " + type.getDescription() + " value.");
			return false;
		}
		return addValue(parent, name, value);
	}

	private boolean addValue(DocumentField parent, String name, Object value) {
		if (parent instanceof ArrayNode) {
			return write("Add Element", () -> writes.addElement((ArrayNode) parent, value), parent.getRoot());
		}
		if (!(parent instanceof DocumentArray) || StringUtils.isBlank(name) || name.contains(".")
				|| ((DocumentArray) parent).hasChild(name)) {
			MessageDialogs.showError(getShell(), "Add Field", "Can't add a field named '" + name + "' here.");
			return false;
		}
		return write("Add Field", () -> writes.addField(parent, name, value), parent.getRoot());
	}

	/**
	 * Removes a field, or an element from its array.
	 */
	public boolean removeField(DocumentField field) {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.REMOVE_FIELD) || checkReadOnly()) {
			return false;
		}
		if (field instanceof Document2 || field.isIdField()) {
			MessageDialogs.showError(getShell(), "Remove Field", "The document or its _id can't be removed here.");
			return false;
		}
		return write("Remove Field", () -> writes.removeField(field), field.getRoot());
	}

	/**
	 * Opens the insert dialog holding the given JSON.
	 */
	public void insertDocument(String json) {
		String text = jsonInput("Insert Document", "Document JSON:", json);
		if (text != null) {
			insert(text);
		}
	}

	public boolean insert(String json) {
		if (checkReadOnly()) {
			return false;
		}
		if (!write("Insert Document", () -> writes.insert(json), null)) {
			return false;
		}
		loadPage();
		return true;
	}

	public boolean replaceDocument(Document2 document, String json) {
		if (checkReadOnly()) {
			return false;
		}
		return write("Edit Document", () -> writes.replace(document, json), document);
	}

	public boolean deleteDocuments(List<Document2> selected) {
		if (selected.isEmpty() || checkReadOnly()) {
			return false;
		}
		if (!write("Delete Documents", () -> writes.delete(selected), null)) {
			return false;
		}
		loadPage();
		return true;
	}

	/**
	 * Reads the document again from the server and shows it in its place.
	 */
	public void refreshDocument(Document2 document) {
		int index = documents.indexOf(document);
		if (index < 0) {
			return;
		}
		Document2 fetched = writes.fetch(document.getIdField().getValue());
		if (fetched == null) {
			documents.remove(index);
		} else {
			documents.set(index, fetched);
		}
		setDocuments(documents);
	}

	public long updateDocuments(String queryJson, String updateJson, boolean multi, boolean upsert) {
		if (checkReadOnly()) {
			return -1;
		}
		long[] modified = { -1 };
		if (write("Update Documents", () -> modified[0] = writes.updateDocuments(queryJson, updateJson, multi, upsert).getModifiedCount(), null)) {
			loadPage();
		}
		return modified[0];
	}

	public long deleteDocuments(String queryJson) {
		if (checkReadOnly()) {
			return -1;
		}
		long[] deleted = { -1 };
		if (write("Delete Documents", () -> deleted[0] = writes.deleteDocuments(queryJson).getDeletedCount(), null)) {
			loadPage();
		}
		return deleted[0];
	}

	/* ---- dialogs of the context menu ---- */

	private String jsonInput(String title, String message, String initial) {
		InputDialog dialog = new InputDialog(getShell(), title, message, initial, null) {
			@Override
			protected int getInputTextStyle() {
				return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Control area = super.createDialogArea(parent);
				GridData data = new GridData(GridData.FILL_BOTH);
				data.heightHint = 240;
				data.widthHint = 480;
				getText().setLayoutData(data);
				return area;
			}

			@Override
			protected boolean isResizable() {
				return true;
			}
		};
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	private void editSelectedValue() {
		DocumentField field = getSelectedField();
		if (field == null || field instanceof Document2) {
			return;
		}
		if (field.getValue() instanceof Binary) {
			Binary binary = (Binary) field.getValue();
			BinaryValueDialog dialog = new BinaryValueDialog(getShell(), "Edit Value of '" + field.getPath() + "'", binary.getType() & 0xff,
					binary.getData());
			if (dialog.open() == Window.OK) {
				setBinaryValue(field, dialog.subtype, dialog.data);
			}
			return;
		}
		ValueDialog dialog = new ValueDialog(getShell(), "Edit Value of '" + field.getPath() + "'", null, field.getType(),
				field.isContainer() ? "" : reader.read(field));
		if (dialog.open() == Window.OK) {
			setValue(field, dialog.type, dialog.value);
		}
	}

	private void renameSelectedField() {
		DocumentField field = getSelectedField();
		if (field == null) {
			return;
		}
		FieldNameDialog dialog = new FieldNameDialog(getShell(), "Rename Field", "New name of '" + field.getPath() + "':", field.getName());
		if (dialog.open() == Window.OK) {
			renameField(field, dialog.getFieldName());
		}
	}

	private void addFieldToSelection() {
		DocumentField parent = getSelectedField();
		if (parent == null) {
			return;
		}
		if (!parent.isContainer()) {
			parent = parent.getParent();
		}
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.ADD_FIELD) || checkReadOnly()) {
			return;
		}
		if (parent instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) parent;
			FieldType type = array.size() == 0 ? FieldType.STRING : array.getLast().getType();
			AddElementDialog dialog = new AddElementDialog(getShell(), FORMATTER, type, noHistory());
			if (dialog.open(array.getPath()) == Window.OK) {
				addValue(array, null, dialog.getValue());
			}
			return;
		}
		ValueDialog dialog = new ValueDialog(getShell(), "Add Field", "", FieldType.STRING, "");
		if (dialog.open() == Window.OK) {
			addField(parent, dialog.name, dialog.type, dialog.value);
		}
	}

	private void removeSelectedField() {
		DocumentField field = getSelectedField();
		if (field != null && MessageDialogs.confirm(getShell(), "Remove Field", "Remove '" + field.getPath() + "'?")) {
			removeField(field);
		}
	}

	private void editSelectedDocument() {
		List<Document2> selected = getSelectedDocuments();
		if (selected.size() != 1) {
			return;
		}
		Document2 document = selected.get(0);
		Document2 current = writes.fetch(document.getIdField().getValue());
		if (current == null) {
			MessageDialogs.showError(getShell(), "Edit Document", "The document no longer exists.");
			return;
		}
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
		String json = jsonInput("Edit Document", "Document JSON:", DocumentConverter.convert(current).toJson(settings));
		if (json != null) {
			replaceDocument(document, json);
		}
	}

	private void deleteSelectedDocuments() {
		List<Document2> selected = getSelectedDocuments();
		if (!selected.isEmpty() && MessageDialogs.confirm(getShell(), "Delete Documents", "Delete " + selected.size() + " document(s)?")) {
			deleteDocuments(selected);
		}
	}

	/**
	 * The query for the selected documents by their ids; empty with none selected.
	 */
	private String selectionQuery() {
		List<Document2> selected = getSelectedDocuments();
		if (selected.isEmpty()) {
			return "";
		}
		if (selected.size() == 1) {
			return "{ _id: " + reader.format(selected.get(0).getIdField()) + " }";
		}
		List<String> ids = new ArrayList<>();
		for (Document2 document : selected) {
			ids.add(reader.format(document.getIdField()));
		}
		return "{ _id: { $in: [" + String.join(",", ids) + "] } }";
	}

	/**
	 * The dialogs offer no history record: the program keeps no collection history for this view.
	 */
	private static CollectionHistorySupport noHistory() {
		return new CollectionHistorySupport(false, false, false, false, false);
	}

	private void showUpdateDialog() {
		String presetQuery = selectionQuery();
		UpdateDocumentsDialog dialog = new UpdateDocumentsDialog(getShell(), DocumentWrites::validateJson,
				getConnection().isAtLeast(ServerVersion.of(4, 2, 0)), true, noHistory());
		dialog.setCollectionViewQuery(filterText.getText());
		if (!presetQuery.isEmpty()) {
			dialog.setSelectedDocuments(presetQuery);
			dialog.setQueryMode(UpdateQueryMode.SELECTION);
		}
		List<String> sets = new ArrayList<>();
		for (DocumentField field : getSelectedFields()) {
			if (!(field instanceof Document2) && !field.isIdField()) {
				sets.add("\"" + field.getPath() + "\": " + reader.format(field));
			}
		}
		dialog.setUpdateJson("{ $set: {" + String.join(", ", sets) + "} }");
		if (dialog.open() == Window.OK) {
			updateDocuments(dialog.getQueryJson(), dialog.getUpdateJson(), dialog.isMulti(), dialog.isUpsert());
		}
	}

	private void showDeleteDialog() {
		String presetQuery = selectionQuery();
		DeleteDocumentsDialog dialog = new DeleteDocumentsDialog(getShell(), DocumentWrites::validateJson, noHistory());
		dialog.setCollectionViewQuery(filterText.getText());
		if (!presetQuery.isEmpty()) {
			dialog.setSelectedDocuments(presetQuery);
			dialog.setQueryMode(DeleteQueryMode.SELECTION);
		}
		if (dialog.open() == Window.OK) {
			deleteDocuments(dialog.getQueryJson());
		}
	}

	/**
	 * Asks for a value and its type, and for a field name where one is given.
	 */
	private static final class ValueDialog extends Dialog {
		private final String title;
		private String name;
		private FieldType type;
		private String value;
		private Text nameText;
		private Combo typeCombo;
		private Text valueText;

		ValueDialog(Shell shell, String title, String name, FieldType type, String value) {
			super(shell);
			this.title = title;
			this.name = name;
			this.type = type;
			this.value = value;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			if (name != null) {
				new Label(area, SWT.NONE).setText("Name:");
				nameText = new Text(area, SWT.BORDER);
				nameText.setText(name);
				nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
			new Label(area, SWT.NONE).setText("Type:");
			typeCombo = new Combo(area, SWT.READ_ONLY);
			for (FieldType selectable : FieldType.getSelectableTypes()) {
				typeCombo.add(selectable.getDescription());
			}
			typeCombo.select(Math.max(0, Arrays.asList(FieldType.getSelectableTypes()).indexOf(type)));
			new Label(area, SWT.NONE).setText("Value:");
			valueText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			valueText.setText(value);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 360;
			data.heightHint = 80;
			valueText.setLayoutData(data);
			return area;
		}

		@Override
		protected void okPressed() {
			if (nameText != null) {
				name = nameText.getText().trim();
			}
			type = FieldType.getSelectableTypes()[typeCombo.getSelectionIndex()];
			value = valueText.getText();
			super.okPressed();
		}
	}

	/**
	 * Edits binary data: its subtype, and the bytes in the editor that suits the subtype (text for UUID and MD5,
	 * hex or Base64 with file import and export for the others).
	 */
	private static final class BinaryValueDialog extends Dialog {
		private static final String[] SUBTYPES = { "0x00 Generic", "0x01 Function", "0x02 Binary (old)", "0x03 UUID (old)",
				"0x04 UUID", "0x05 MD5", "0x06 Encrypted", "0x07 Compressed Column", "0x80 User Defined" };

		private final String title;
		private int subtype;
		private byte[] data;
		private Composite editorArea;
		private BinaryEditorBase editor;

		BinaryValueDialog(Shell shell, String title, int subtype, byte[] data) {
			super(shell);
			this.title = title;
			this.subtype = subtype;
			this.data = data;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText("Subtype:");
			Combo subtypeCombo = new Combo(area, SWT.DROP_DOWN);
			subtypeCombo.setItems(SUBTYPES);
			subtypeCombo.setText(subtypeLabel(subtype));
			subtypeCombo.addListener(SWT.Selection, e -> changeSubtype(subtypeCombo.getText()));
			subtypeCombo.addListener(SWT.DefaultSelection, e -> changeSubtype(subtypeCombo.getText()));
			editorArea = new Composite(area, SWT.NONE);
			editorArea.setLayout(new org.eclipse.swt.layout.FillLayout());
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			data.widthHint = 520;
			data.heightHint = 260;
			editorArea.setLayoutData(data);
			showEditor();
			return area;
		}

		private static String subtypeLabel(int subtype) {
			for (String label : SUBTYPES) {
				if (Integer.parseInt(label.substring(2, 4), 16) == subtype) {
					return label;
				}
			}
			return String.format("0x%02x", subtype);
		}

		private void changeSubtype(String text) {
			int chosen;
			try {
				chosen = Integer.parseInt(text.trim().replaceFirst("^0[xX]", "").split("\\s+")[0], 16);
			} catch (NumberFormatException e) {
				return;
			}
			if (chosen < 0 || chosen > 0xff || chosen == subtype) {
				return;
			}
			try {
				data = editor.getData();
			} catch (IllegalArgumentException e) {
				// the text being edited is no value; the bytes before the edit are kept
			}
			subtype = chosen;
			editor.dispose();
			showEditor();
			editorArea.layout();
		}

		private void showEditor() {
			if (subtype >= 3 && subtype <= 5) {
				editor = new ExampleInputPanel(editorArea, subtype);
			} else if (subtype >= 0x80) {
				editor = new CustomSubtypeEditor(editorArea, subtype);
			} else {
				editor = new BinaryDataEditor(editorArea, subtype);
			}
			if (data != null) {
				editor.setData(data);
			}
		}

		@Override
		protected void okPressed() {
			try {
				byte[] edited = editor.getData();
				if (edited == null) {
					throw new IllegalArgumentException("No data");
				}
				data = edited;
			} catch (IllegalArgumentException e) {
				MessageDialogs.showError(getShell(), title, "The data is not valid: " + e.getMessage());
				return;
			}
			super.okPressed();
		}
	}
}
