package t3.eldanex.gui.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.GroupNode;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.FieldNodeArray;
import t3.eldanex.gui.fieldtree.nodes.UnwindNode;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.execution.cursor.DocumentCursor;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;

/**
 * The field tree extractor: scans a sample of a source's documents into a checkable field tree, lets the user tick
 * fields, add and rename arrays with undo/redo, and previews the ticked fields of the sample.
 */
public class ExtractorView extends Composite implements ViewContext {

	static final int PREVIEW_DELAY_MS = 300;

	AbstractSourceNode source;

	final ServerConnection connection;

	ScanSettings scanSettings;

	/**
	 * Receives the ticked field paths when the changes are applied.
	 */
	Consumer<List<String>> onApply = paths -> {};

	CheckboxTreeViewer fieldTreeViewer;

	CheckedItemsTracker checkedItems;

	Document2 rootDocument = new Document2();

	/**
	 * The paths of the arrays the user added; only these can be renamed or deleted.
	 */
	Set<String> tempArrayPaths = new HashSet<>();

	List<DocumentField> addedFields = new ArrayList<>();

	boolean editingArrayName;

	boolean editing;

	/**
	 * For the full path of a field, the field it was merged with; shown after the field's name.
	 */
	Map<String, String> mergedFields = new HashMap<>();

	Map<String, FieldNodeArray> fieldNodeArrays = new LinkedHashMap<>();

	List<FieldNode> draggedFields;

	Runnable onFieldsChanged = this::notifyConfigChanged;

	TypeStatistics typeStatistics = new TypeStatistics();

	UndoStack undoStack;

	ScanJob fieldTreeJob = new ScanJob();

	PreviewJob previewJob = new PreviewJob();

	/**
	 * The documents of the last scan.
	 */
	List<Document> sample = new ArrayList<>();

	StackLayout stackLayout;

	Composite stackComposite;

	Composite fieldsPane;

	Composite resultsPane;

	ResultsViewer resultsViewer;

	TabbedSections tabFolder;

	MainWindow mainWindow = MainWindow.getInstance();

	/**
	 * The ticked fields of the first scanned document, as JSON, in a tab titled with the source.
	 */
	JsonEditorPanel previewPanel;

	TreeViewer unwindViewer;

	Combo scanModeCombo;

	Text scanCountText;

	Button undoButton;

	Button redoButton;

	Button applyButton;

	public ExtractorView(final Composite parent, final AbstractSourceNode source, final ServerConnection connection, final ScanSettings scanSettings) {
		super(parent, SWT.NONE);
		this.source = source;
		this.connection = connection;
		this.scanSettings = scanSettings;
		undoStack = new UndoStack(state -> restore((State)state), state -> restore((State)state), this::updateButtonStates);
		setLayout(GridLayoutBuilder.fillDefaults().build());
		createToolbar();
		stackComposite = new Composite(this, SWT.NONE);
		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		createFieldsPane();
		createResultsPane();
		stackLayout.topControl = fieldsPane;
		addDisposeListener(e -> {
			fieldTreeJob.stop();
			previewJob.stop();
		});
		updateButtonStates();
	}

	public void setOnApply(final Consumer<List<String>> onApply) {
		this.onApply = onApply;
	}

	private Button button(final Composite bar, final String text, final SelectionListener listener) {
		final Button button = new Button(bar, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

	private void createToolbar() {
		final Composite bar = new Composite(this, SWT.NONE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bar.setLayout(GridLayoutBuilder.swtDefaults().columns(15).build());
		scanModeCombo = new Combo(bar, SWT.READ_ONLY);
		for (ScanMode mode : ScanMode.values()) {
			scanModeCombo.add(mode.name());
		}
		scanModeCombo.select(scanSettings.getScanMode().ordinal());
		scanCountText = new Text(bar, SWT.BORDER);
		scanCountText.setText(String.valueOf(scanSettings.getNumDocsToScan()));
		button(bar, "Scan", new ReloadSelectionListener(this));
		undoButton = button(bar, "Undo", new ToolbarSelectionListener(this));
		redoButton = button(bar, "Redo", new RedoSelectionListener(this));
		button(bar, "Rename", new EditSelectionListener(this));
		button(bar, "Refresh", new RefreshSelectionAdapter(this));
		button(bar, "Expand all", new ExpandSelectionAdapter(this));
		button(bar, "Collapse all", new CollapseSelectionAdapter(this));
		button(bar, "Select all", new SelectAllSelectionAdapter(this));
		button(bar, "Clear", new ClearSelectionAdapter(this));
		button(bar, "Details", new DetailSelectionListener(this));
		button(bar, "Results", new ShowResultsSelectionAdapter(this));
		button(bar, "Reset", new ResetSelectionAdapter(this));
		applyButton = button(bar, "Apply", new ApplySelectionAdapter(this));
		button(bar, "Change/Merge source...", SelectionListener.widgetSelectedAdapter(e -> t3.eldanex.gui.source.SourceWizardLauncher.open(this, rootDocument, source, connection)));
	}

	private void createFieldsPane() {
		fieldsPane = new SashForm(stackComposite, SWT.VERTICAL);
		fieldTreeViewer = new CheckboxTreeViewer(fieldsPane, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		fieldTreeViewer.getTree().setHeaderVisible(true);
		fieldTreeViewer.setContentProvider(new SchemaContentProvider());
		final TreeViewerColumn nameColumn = new TreeViewerColumn(fieldTreeViewer, SWT.NONE);
		nameColumn.getColumn().setText("Field");
		nameColumn.getColumn().setWidth(250);
		nameColumn.setLabelProvider(new MergedNameLabelProvider(this));
		nameColumn.setEditingSupport(new CellEditorContext(this, fieldTreeViewer));
		final TreeViewerColumn typeColumn = new TreeViewerColumn(fieldTreeViewer, SWT.NONE);
		typeColumn.getColumn().setText("Types");
		typeColumn.getColumn().setWidth(250);
		typeColumn.setLabelProvider(new ExtractedTypeLabelProvider(this));
		checkedItems = new CheckedItemsTracker(fieldTreeViewer, states -> notifyConfigChanged());
		fieldTreeViewer.addCheckStateListener(event -> checkedItems.setCheckedState(event.getElement(), event.getChecked()));
		fieldTreeViewer.addDragSupport(DND.DROP_COPY, new Transfer[] {TextTransfer.getInstance()}, new FieldDragListener(this));
		fieldTreeViewer.addDropSupport(DND.DROP_COPY, new Transfer[] {TextTransfer.getInstance()}, new FieldDropListener());

		final Menu menu = new Menu(fieldTreeViewer.getTree());
		final ColorMenuItem addItem = ColorMenuItem.create("Add array", menu, e -> addArray());
		final ColorMenuItem renameItem = ColorMenuItem.create("Rename array", menu, e -> editSelectedField());
		final ColorMenuItem deleteItem = ColorMenuItem.create("Delete array", menu, e -> deleteSelectedArray());
		menu.addMenuListener(new ContextMenuShownListener(this, addItem, renameItem, deleteItem));
		final ColorMenuItem unwindItem = ColorMenuItem.create("Unwind array", menu, e -> unwindSelectedArray());
		menu.addMenuListener(MenuListener.menuShownAdapter(e -> unwindItem.setEnabled(!editingArrayName && selectedArrayToUnwind() != null)));
		fieldTreeViewer.getTree().setMenu(menu);

		unwindViewer = new TreeViewer(fieldsPane, SWT.BORDER | SWT.FULL_SELECTION);
		unwindViewer.setContentProvider(new FieldTreeContentProvider(this));
		final TreeViewerColumn unwindColumn = new TreeViewerColumn(unwindViewer, SWT.NONE);
		unwindColumn.getColumn().setWidth(400);
		unwindColumn.setLabelProvider(new UnwindLabelProvider(this));
		final TreeViewerColumn targetTypeColumn = new TreeViewerColumn(unwindViewer, SWT.NONE);
		targetTypeColumn.getColumn().setWidth(200);
		targetTypeColumn.setLabelProvider(new FieldLabelProvider(this));
		unwindViewer.setInput(new FieldNodeArray[0]);

		tabFolder = new TabbedSections(fieldsPane, true);
		createPreviewPanel();
		((SashForm)fieldsPane).setWeights(3, 1, 1);
	}

	/**
	 * Shows the preview in a tab titled with the current source; the tab of an earlier source goes.
	 */
	private void createPreviewPanel() {
		if (previewPanel != null) {
			tabFolder.getItem(0).getControl().dispose();
			previewPanel.dispose();
		}
		previewPanel = new JsonEditorPanel(tabFolder, new ColumnConfig(source, getCheckedPaths()));
		previewPanel.revealInTree();
	}

	private void createResultsPane() {
		resultsPane = new Composite(stackComposite, SWT.NONE);
		resultsPane.setLayout(GridLayoutBuilder.fillDefaults().build());
		resultsViewer = new ResultsViewer(resultsPane);
		button(resultsPane, "Back to fields", new CancelSelectionAdapter(this));
		button(resultsPane, "Close", new CloseSelectionAdapter(this));
	}

	/**
	 * Changes the source in place and scans it: the tree is empty until the scan is done.
	 *
	 * @param mergedFields for the full path of a field, the field it was merged with
	 */
	public void setSource(final AbstractSourceNode source, final Map<String, String> mergedFields) {
		this.source = source;
		this.mergedFields = new HashMap<>(mergedFields);
		createPreviewPanel();
		showSample(new ArrayList<>());
		reload();
	}

	/**
	 * Scans the source again with the scan mode and count of the toolbar.
	 */
	public void reload() {
		scanSettings.setScanMode(ScanMode.values()[scanModeCombo.getSelectionIndex()]);
		try {
			scanSettings.setNumDocsToScan(Integer.parseInt(scanCountText.getText().trim()));
		} catch (NumberFormatException e) {
			scanCountText.setText(String.valueOf(scanSettings.getNumDocsToScan()));
		}
		fieldTreeJob.stop();
		fieldTreeJob = new ScanJob();
		fieldTreeJob.start();
	}

	/**
	 * Reads the sample of the current scan settings; FULL reads every document (capped in limited mode by the source).
	 */
	List<Document> readSample(final ScanJob job) {
		final List<Document> documents = new ArrayList<>();
		final ScanMode mode = scanSettings.getScanMode();
		try (DocumentCursor cursor = mode == ScanMode.FULL
				? source.createAllCursor(connection, true)
				: source.createCursor(connection, mode.toFetchMode(), scanSettings.getNumDocsToScan())) {
			while (!job.stopped && cursor.hasNext()) {
				documents.add(cursor.next());
			}
		}
		return documents;
	}

	/**
	 * Shows the field tree of a scanned sample; nothing is ticked and the undo history starts here.
	 */
	void showSample(final List<Document> documents) {
		sample = documents;
		typeStatistics = new TypeStatistics();
		final Document2 schema = new Document2();
		for (Document document : documents) {
			typeStatistics.documents++;
			mergeInto(schema, DocumentConverter.convert(document), new HashSet<>());
		}
		tempArrayPaths.clear();
		addedFields.clear();
		fieldNodeArrays.clear();
		unwindViewer.setInput(new FieldNodeArray[0]);
		undoStack.clear();
		setRoot(schema, Set.of());
		undoStack.push(snapshot());
	}

	private void mergeInto(final DocumentArray target, final GroupNode source, final Set<String> counted) {
		for (DocumentField field : source.getChildren()) {
			DocumentArray node = (DocumentArray)target.getField(field.getName());
			if (node == null) {
				node = new DocumentArray(target, field.getName(), field.getType());
				target.addChild(node);
			}
			final String path = node.getFullPath();
			if (counted.add(path + "\u0000" + field.getType())) {
				typeStatistics.count(path, field.getType());
			}
			if (field instanceof GroupNode && !(field instanceof ArrayNode)) {
				mergeInto(node, (GroupNode)field, counted);
			}
		}
	}

	private void setRoot(final Document2 root, final Set<String> checkedPaths) {
		rootDocument = root;
		fieldTreeViewer.setInput(root);
		fieldTreeViewer.expandAll();
		for (DocumentField field : allFields(root)) {
			final boolean checked = checkedPaths.contains(field.getFullPath());
			checkedItems.recordState(field, checked);
			fieldTreeViewer.setChecked(field, checked);
			fieldTreeViewer.setGrayed(field, false);
		}
		for (DocumentField field : allFields(root)) {
			if (checkedPaths.contains(field.getFullPath())) {
				recomputeParents(field);
			}
		}
		schedulePreview();
	}

	private void recomputeParents(final DocumentField field) {
		for (DocumentField parent = field.getParent(); parent != null && parent != rootDocument; parent = parent.getParent()) {
			final List<DocumentField> children = ((GroupNode)parent).getChildren();
			final long checked = children.stream().filter(c -> fieldTreeViewer.getChecked(c) && !fieldTreeViewer.getGrayed(c)).count();
			final boolean any = children.stream().anyMatch(fieldTreeViewer::getChecked);
			fieldTreeViewer.setChecked(parent, any);
			fieldTreeViewer.setGrayed(parent, any && checked < children.size());
			checkedItems.recordState(parent, !any ? CheckState.UNCHECKED : checked < children.size() ? CheckState.PARTIALLY_CHECKED : CheckState.CHECKED);
		}
	}

	static List<DocumentField> allFields(final GroupNode root) {
		final List<DocumentField> fields = new ArrayList<>();
		for (DocumentField child : root.getChildren()) {
			fields.add(child);
			if (child instanceof GroupNode) {
				fields.addAll(allFields((GroupNode)child));
			}
		}
		return fields;
	}

	/**
	 * The paths of the ticked fields: a fully ticked field stands for its whole subtree.
	 */
	public List<String> getCheckedPaths() {
		final List<String> paths = new ArrayList<>();
		for (DocumentField field : allFields(rootDocument)) {
			final DocumentField parent = field.getParent();
			final boolean parentFull = parent != null && parent != rootDocument && fieldTreeViewer.getChecked(parent) && !fieldTreeViewer.getGrayed(parent);
			if (!parentFull && fieldTreeViewer.getChecked(field) && !fieldTreeViewer.getGrayed(field)) {
				paths.add(field.getFullPath());
			}
		}
		return paths;
	}

	State snapshot() {
		return new State(rootDocument.deepCopy(), new LinkedHashSet<>(getCheckedPaths()), new HashSet<>(tempArrayPaths), new LinkedHashSet<>(fieldNodeArrays.keySet()));
	}

	void restore(final State state) {
		tempArrayPaths = new HashSet<>(state.tempArrayPaths);
		fieldNodeArrays.clear();
		state.unwindPaths.forEach(path -> fieldNodeArrays.put(path, unwindNode(path)));
		unwindViewer.setInput(fieldNodeArrays.values().toArray(new FieldNodeArray[0]));
		unwindViewer.expandAll();
		final Set<String> checked = new HashSet<>();
		final Document2 root = state.document.deepCopy();
		for (DocumentField field : allFields(root)) {
			for (String path : state.checkedPaths) {
				if (field.getFullPath().equals(path) || field.getFullPath().startsWith(path + ".")) {
					checked.add(field.getFullPath());
				}
			}
		}
		setRoot(root, checked);
		updateButtonStates();
	}

	/**
	 * Records the current tree as an undo step and updates the preview.
	 */
	public void notifyConfigChanged() {
		if (undoStack.current() == null) {
			return;
		}
		final State state = snapshot();
		if (!state.equals(undoStack.current())) {
			undoStack.push(state);
		}
		schedulePreview();
	}

	/**
	 * The toolbar's Undo: goes back one step.
	 */
	public void runToolbarAction() {
		undoStack.undo();
	}

	public void redo() {
		undoStack.redo();
	}

	public void updateButtonStates() {
		if (isDisposed()) {
			return;
		}
		undoButton.setEnabled(!editingArrayName && undoStack.canUndo());
		redoButton.setEnabled(!editingArrayName && undoStack.canRedo());
		applyButton.setEnabled(!editingArrayName);
	}

	/**
	 * Adds an unnamed array below the selected field (or at the top) and opens its name editor.
	 */
	void addArray() {
		final Object selected = fieldTreeViewer.getStructuredSelection().getFirstElement();
		final DocumentArray parent = selected instanceof DocumentArray && (((DocumentArray)selected).getType() == FieldType.OBJECT
			|| tempArrayPaths.contains(((DocumentArray)selected).getFullPath())) ? (DocumentArray)selected : rootDocument;
		final DocumentArray array = new DocumentArray(parent, "", FieldType.ARRAY);
		parent.addChild(array);
		addedFields.add(array);
		fieldTreeViewer.refresh();
		fieldTreeViewer.setSelection(new StructuredSelection(array), true);
		fieldTreeViewer.editElement(array, 0);
	}

	DocumentField selectedArrayToUnwind() {
		final Object selected = fieldTreeViewer.getStructuredSelection().getFirstElement();
		if (selected instanceof DocumentField && ((DocumentField)selected).getType() == FieldType.ARRAY
				&& !fieldNodeArrays.containsKey(((DocumentField)selected).getFullPath())) {
			return (DocumentField)selected;
		}
		return null;
	}

	/**
	 * Unwinds the selected array: each of its elements becomes a row, as "extractedValue".
	 */
	void unwindSelectedArray() {
		final DocumentField array = selectedArrayToUnwind();
		if (array == null) {
			return;
		}
		fieldNodeArrays.put(array.getFullPath(), unwindNode(array.getFullPath()));
		unwindViewer.setInput(fieldNodeArrays.values().toArray(new FieldNodeArray[0]));
		unwindViewer.expandAll();
		notifyConfigChanged();
	}

	static FieldNodeArray unwindNode(final String arrayPath) {
		final FieldNodeArray root = new FieldNodeArray(arrayPath);
		root.addChild(new UnwindNode(arrayPath));
		return root;
	}

	/**
	 * The rows of a document: its ticked fields, repeated for each element of each unwound array.
	 */
	List<Document> rows(final Document document, final List<String> paths) {
		final Document projected = project(document, paths);
		if (fieldNodeArrays.isEmpty()) {
			return List.of(projected);
		}
		final List<Document> rows = new ArrayList<>();
		for (String arrayPath : fieldNodeArrays.keySet()) {
			Object value = document;
			for (String name : arrayPath.split("\\.")) {
				value = value instanceof Document ? ((Document)value).get(name) : null;
			}
			if (value instanceof List) {
				for (Object element : (List<?>)value) {
					rows.add(new Document(projected).append("extractedValue", element));
				}
			}
		}
		return rows;
	}

	void deleteSelectedArray() {
		final Object selected = fieldTreeViewer.getStructuredSelection().getFirstElement();
		if (!(selected instanceof DocumentArray) || !tempArrayPaths.contains(((DocumentArray)selected).getFullPath())) {
			return;
		}
		final DocumentArray array = (DocumentArray)selected;
		tempArrayPaths.removeIf(path -> path.equals(array.getFullPath()) || path.startsWith(array.getFullPath() + "."));
		((DocumentArray)array.getParent()).removeChild(array);
		addedFields.remove(array);
		fieldTreeViewer.refresh();
		notifyConfigChanged();
	}

	/**
	 * Opens the name editor of the selected field when it is an added array.
	 */
	public void editSelectedField() {
		final Object selected = fieldTreeViewer.getStructuredSelection().getFirstElement();
		if (selected instanceof DocumentArray && tempArrayPaths.contains(((DocumentArray)selected).getFullPath())) {
			fieldTreeViewer.editElement(selected, 0);
		}
	}

	/**
	 * Moves the dragged fields in front of the target among its siblings; dragged fields of another parent stay.
	 */
	boolean moveDraggedFields(final DocumentField target) {
		if (draggedFields == null || !(target.getParent() instanceof DocumentArray)) {
			return false;
		}
		final DocumentArray parent = (DocumentArray)target.getParent();
		final List<DocumentField> moved = new ArrayList<>();
		for (FieldNode field : draggedFields) {
			final DocumentField child = rootDocument.resolvePathString(field.getFieldPath());
			if (child != null && child != target && child.getParent() == parent) {
				moved.add(child);
			}
		}
		if (moved.isEmpty()) {
			return false;
		}
		final List<DocumentField> order = parent.getChildren();
		order.removeAll(moved);
		order.addAll(order.indexOf(target), moved);
		order.forEach(parent::removeChild);
		order.forEach(parent::addChild);
		fieldTreeViewer.refresh();
		notifyConfigChanged();
		return true;
	}

	/**
	 * Moves the type statistics of a renamed field and of its subfields to the new path.
	 */
	public void renameFieldPath(final String oldPath, final String newPath) {
		final Map<String, Map<FieldType, Double>> moved = new HashMap<>();
		typeStatistics.fieldTypes.entrySet().removeIf(entry -> {
			if (entry.getKey().equals(oldPath) || entry.getKey().startsWith(oldPath + ".")) {
				moved.put(newPath + entry.getKey().substring(oldPath.length()), entry.getValue());
				return true;
			}
			return false;
		});
		typeStatistics.fieldTypes.putAll(moved);
	}

	public void showDetails() {
		final Object selected = fieldTreeViewer.getStructuredSelection().getFirstElement();
		if (!(selected instanceof DocumentField)) {
			return;
		}
		final DocumentField field = (DocumentField)selected;
		MessageDialogs.showInfo(getShell(), field.getFullPath(),
			"Types in " + typeStatistics.documents + " scanned documents: " + new ExtractedTypeLabelProvider(this).getText(field));
	}

	public void refreshFieldTree() {
		fieldTreeViewer.refresh();
	}

	public void refresh() {
		if (isDisposed()) {
			return;
		}
		refreshFieldTree();
		checkedItems.refreshAll();
		final StringBuilder preview = new StringBuilder();
		if (!sample.isEmpty()) {
			rows(sample.get(0), getCheckedPaths()).forEach(row -> preview.append(toJson(row)).append('\n'));
		}
		previewPanel.setTextKeepCaret(preview.toString());
	}

	void schedulePreview() {
		previewJob.schedule();
	}

	public void expandAll() {
		fieldTreeViewer.expandAll();
	}

	public void collapseAll() {
		fieldTreeViewer.collapseAll();
	}

	public void selectAll() {
		for (DocumentField field : rootDocument.getChildren()) {
			checkedItems.recordState(field, true);
		}
		for (DocumentField field : rootDocument.getChildren()) {
			checkedItems.setCheckedState(field, true);
		}
	}

	public void clearSelection() {
		for (DocumentField field : rootDocument.getChildren()) {
			checkedItems.setCheckedState(field, false);
		}
	}

	/**
	 * Goes back to the tree as it was scanned, as a new undo step.
	 */
	public void reset() {
		if (!undoStack.getHistory().isEmpty()) {
			restore((State)undoStack.getHistory().getFirst());
			notifyConfigChanged();
		}
	}

	public List<FieldNode> getSelectedFields() {
		final List<FieldNode> fields = new ArrayList<>();
		for (Object element : fieldTreeViewer.getStructuredSelection().toList()) {
			final DocumentField field = (DocumentField)element;
			fields.add(new FieldNode(field.getName(), field.getFullPath()));
		}
		return fields;
	}

	public void applyChanges() {
		onApply.accept(getCheckedPaths());
	}

	public void save() {
		applyChanges();
		close();
	}

	public void discard() {
		close();
	}

	/**
	 * Stops the scan and the preview and goes back to the field tree.
	 */
	public void cancel() {
		fieldTreeJob.stop();
		previewJob.stop();
		stackLayout.topControl = fieldsPane;
		stackComposite.layout();
	}

	public void close() {
		getShell().close();
	}

	/**
	 * The ticked fields of a document, as nested documents.
	 */
	static Document project(final Document document, final List<String> paths) {
		final Document result = new Document();
		for (String path : paths) {
			final String[] names = path.split("\\.");
			Object value = document;
			for (String name : names) {
				value = value instanceof Document ? ((Document)value).get(name) : null;
			}
			if (value == null && !(containsPath(document, names))) {
				continue;
			}
			Document target = result;
			for (int i = 0; i < names.length - 1; i++) {
				final Object child = target.get(names[i]);
				if (!(child instanceof Document)) {
					target.put(names[i], new Document());
				}
				target = (Document)target.get(names[i]);
			}
			target.put(names[names.length - 1], value);
		}
		return result;
	}

	private static boolean containsPath(final Document document, final String[] names) {
		Object value = document;
		for (String name : names) {
			if (!(value instanceof Document) || !((Document)value).containsKey(name)) {
				return false;
			}
			value = ((Document)value).get(name);
		}
		return true;
	}

	static String toJson(final Document document) {
		return document.toJson(JsonWriterSettings.builder().indent(true).build());
	}

	/**
	 * An undo step: the field tree, the ticked paths and the added arrays.
	 */
	static final class State {
		final Document2 document;
		final Set<String> checkedPaths;
		final Set<String> tempArrayPaths;
		final Set<String> unwindPaths;
		final List<String> fieldPaths = new ArrayList<>();

		State(final Document2 document, final Set<String> checkedPaths, final Set<String> tempArrayPaths, final Set<String> unwindPaths) {
			this.document = document;
			this.checkedPaths = checkedPaths;
			this.tempArrayPaths = tempArrayPaths;
			this.unwindPaths = unwindPaths;
			for (DocumentField field : allFields(document)) {
				fieldPaths.add(field.getFullPath());
			}
		}

		@Override
		public boolean equals(final Object other) {
			return other instanceof State && ((State)other).fieldPaths.equals(fieldPaths) && ((State)other).checkedPaths.equals(checkedPaths)
				&& ((State)other).tempArrayPaths.equals(tempArrayPaths) && ((State)other).unwindPaths.equals(unwindPaths);
		}

		@Override
		public int hashCode() {
			return fieldPaths.hashCode();
		}
	}

	/**
	 * For each field path, the share of scanned documents holding each type.
	 */
	static final class TypeStatistics {
		int documents;
		final Map<String, Map<FieldType, Double>> fieldTypes = new HashMap<>();
		private final Map<String, Map<FieldType, Integer>> counts = new HashMap<>();

		void count(final String path, final FieldType type) {
			counts.computeIfAbsent(path, p -> new LinkedHashMap<>()).merge(type, 1, Integer::sum);
			fieldTypes.computeIfAbsent(path, p -> new LinkedHashMap<>());
		}

		Map<String, Map<FieldType, Double>> getFieldTypes() {
			counts.forEach((path, byType) -> {
				final Map<FieldType, Double> shares = fieldTypes.computeIfAbsent(path, p -> new LinkedHashMap<>());
				byType.forEach((type, count) -> shares.put(type, count / (double)Math.max(1, documents)));
			});
			return fieldTypes;
		}
	}

	/**
	 * Reads the sample on a background thread and shows it when done.
	 */
	final class ScanJob {
		volatile boolean stopped;

		void start() {
			final Thread thread = new Thread(() -> {
				try {
					final List<Document> documents = readSample(this);
					DisplayDpi.asyncExecIfAlive(ExtractorView.this, () -> {
						if (!stopped) {
							showSample(documents);
						}
					});
				} catch (RuntimeException e) {
					Logger.error(e, "Scan of {} failed", source.getLocationText());
					DisplayDpi.asyncExecIfAlive(ExtractorView.this, () -> MessageDialogs.showError(getShell(), "Scan failed", e.getMessage()));
				}
			}, "Field tree scan");
			thread.setDaemon(true);
			thread.start();
		}

		void stop() {
			stopped = true;
		}
	}

	/**
	 * Refreshes the preview a moment after the last change.
	 */
	final class PreviewJob {
		private Timer timer;

		void schedule() {
			stop();
			timer = new Timer("Field tree preview", true);
			timer.schedule(new DelayedRefreshTask(ExtractorView.this), PREVIEW_DELAY_MS);
		}

		void stop() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * The ticked fields of every scanned document, as JSON.
	 */
	final class ResultsViewer {
		final Text text;

		ResultsViewer(final Composite parent) {
			text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		void reload() {
			final List<String> paths = getCheckedPaths();
			final StringBuilder json = new StringBuilder();
			for (Document document : sample) {
				rows(document, paths).forEach(row -> json.append(toJson(row)).append('\n'));
			}
			text.setText(json.toString());
		}
	}

	/**
	 * Receives the fields dragged in the tree (see {@link FieldDragListener}) and moves them in front of the field they
	 * are dropped on.
	 */
	final class FieldDropListener extends ViewerDropAdapter {

		FieldDropListener() {
			super(fieldTreeViewer);
		}

		@Override
		public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
			return draggedFields != null && target instanceof DocumentField;
		}

		@Override
		public boolean performDrop(final Object data) {
			return moveDraggedFields((DocumentField)getCurrentTarget());
		}
	}

	static final class SchemaContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(final Object input) {
			return ((GroupNode)input).getChildren().toArray();
		}

		@Override
		public Object[] getChildren(final Object element) {
			return element instanceof GroupNode ? ((GroupNode)element).getChildren().toArray() : new Object[0];
		}

		@Override
		public Object getParent(final Object element) {
			return ((DocumentField)element).getParent();
		}

		@Override
		public boolean hasChildren(final Object element) {
			return element instanceof GroupNode && !((GroupNode)element).getChildren().isEmpty();
		}
	}
}
