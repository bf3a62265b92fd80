/*
 * Builds and drives a panel for picking which scanned fields of a data source go into a SQL
 * export. A StackLayout switches between a scan panel with a spinner and a stop button, and a
 * fields panel with a toolbar, a name filter and a checkbox tree built by the subclass. scan()
 * runs a FieldScanner over the query of a QueryDataSource and hands the result to showResults. It
 * then restores or ticks fields, stores the FieldDefinition and reports the outcome in a
 * notification. Checking, moving and filtering all work on FieldTreeNode objects, whose CheckState
 * is copied into the viewer's checked and grayed marks, and the subclass hears of changes through
 * onNodeChanged and the constructor callbacks.
 */
package t3.utils.export.sql;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.eldanex.gui.fieldtree.ScanSettings;
import app.utils.AppEnvironment;
import app.utils.Platform;
import app.utils.TriConsumer;
import t3.utils.connman.ServerConnection;
import app.utils.docsview.tableview.SortDirection;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.export.source.DataSource;
import t3.utils.export.source.FieldScanner;
import t3.utils.export.source.QueryDataSource;
import t3.utils.gui.AnimatedImage;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.Spinner;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.NotificationHub;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UpdateNotification;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.KeyActionMap;
import t3.utils.keys.KeyBindings;
import t3.utils.keymap.ShortcutAction;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

public abstract class ExportDialog {
	/**
	 * Shown under the spinner while a scan runs and restored at the start of every scan, because
	 * stopScan swaps it for STOPPING_MESSAGE.
	 */
	private final static String SCAN_MESSAGE = AppEnvironment.getProductName() + " is scanning the collection...";
	protected static final String LOADING_MESSAGE = AppEnvironment.getProductName() + " is loading previously selected fields...";
	private final static String STOPPING_MESSAGE = AppEnvironment.getProductName() + " is stopping the scan...";
	private Composite rootComposite;
	private StackLayout stackLayout;
	private Composite scanPanel;
	private Composite fieldsPanel;
	private Composite staleWarningPanel;
	/**
	 * Built by the subclass through createTree; its elements are FieldTreeNode objects, which
	 * every cast in this class relies on.
	 */
	protected CheckboxTreeViewer fieldTree;
	protected ToolItem addFieldItem;
	protected ToolItem removeFieldItem;
	protected ToolItem moveUpItem;
	protected ToolItem moveDownItem;
	protected ToolItem selectAllItem;
	protected ToolItem deselectAllItem;
	protected boolean filterActive = false;
	private Spinner scanSpinner;
	Button stopScanButton;
	Label scanStatusLabel;
	Combo sortCombo;
	private NonThemedWidget filterField;
	/**
	 * One scanner serves every scan and stop request, so stopScan halts whichever scan this dialog
	 * last started; it is set to descend into nested fields and array elements.
	 */
	final FieldScanner exportOptions = new FieldScanner().scanNestedFields(true).scanArrayElements(true);
	/**
	 * Only a QueryDataSource can be scanned; setExportUnit may replace it between scans.
	 */
	private DataSource exportUnit;
	Document2 document = null;
	protected FieldDefinition sqlExportState;

	protected Consumer onScanFinished;
	private Supplier connectionSupplier;
	private Supplier exportUnitIndexSupplier;
	protected Consumer onSelectionChanged;
	private Runnable changeScanMethodAction;
	protected FieldTreeNode rootNode;
	protected TreeItem selectedTreeItem;
	protected List<FieldTreeNode> selectedNodes = new ArrayList<>();
	protected boolean initialized = false;

	/**
	 * createContents runs inside this constructor, so the subclass's createTree is called before
	 * any field initializers of the subclass have run.
	 */
	public ExportDialog(Composite parent, DataSource exportUnit, Supplier connection,
			Consumer onScanFinished, Consumer onSelectionChanged, Supplier onScanUnitIndex,
			Runnable onChangeScanMethod) {
		this.exportUnit = exportUnit;
		this.connectionSupplier = connection;
		this.onScanFinished = onScanFinished;
		this.onSelectionChanged = onSelectionChanged;
		this.exportUnitIndexSupplier = onScanUnitIndex;
		this.changeScanMethodAction = onChangeScanMethod;
		createContents(parent);
	}

	private void createContents(Composite parent) {
		rootComposite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		rootComposite.setLayout(stackLayout);
		// The stack holds two panels, and switching between them is done by setting
		// stackLayout.topControl and laying out again.
		rootComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		createScanPanel(rootComposite);
		createFieldsPanel(rootComposite);

		// show the field tree initially
		stackLayout.topControl = fieldsPanel;
		rootComposite.layout();
	}

	private void createFieldsPanel(Composite parent) {
		fieldsPanel = new Composite(parent, SWT.NONE);
		// A single-column grid, so the heading, toolbar, tree panel and stale warning stack top to
		// bottom in creation order.
		fieldsPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(-1, 2).spacing(0, 0).create());
		fieldsPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		Label heading = new Label(fieldsPanel, SWT.NONE);
		heading.setText("Select fields");
		heading.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).create());
		heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		createToolbar(fieldsPanel);

		Composite treePanel = new Composite(fieldsPanel, SWT.NONE);
		treePanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
		treePanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		filterField = new NonThemedWidget(treePanel, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterField.setToolTipText("Filter fields by name.");
		filterField.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		// Every text change re-runs the filter over the whole tree.
		filterField.setChangeListener(this::applyFilter);
		fieldTree = createTree(treePanel);
		fieldTree.getTree().setMenu(createFieldMenu(treePanel));
		bindKeys(fieldTree);
		fieldTree.getTree().addKeyListener(new TreeKeyListener(this));

		// On Linux and Windows a click below the last row does not clear the selection by itself,
		// so it is cleared here and the toolbar is brought back in line with the empty selection.
		if (Platform.isLinux() || Platform.isWindows()) {
			// Clicking on empty space in the tree clears the selection
			fieldTree.getTree().addListener(SWT.MouseDown, e -> {
				if(fieldTree.getTree().getItem(new Point(e.x, e.y)) == null) {
					fieldTree.getTree().deselectAll();
					refreshToolbar();
				}
			});

			// Sets the initial enabled state of the toolbar for the empty selection.
			refreshToolbar();
		}

		filterField.addKeyListener(new FilterKeyListener(this));

		staleWarningPanel = new Composite(fieldsPanel, SWT.BORDER);
		staleWarningPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		GridData warningLayoutData = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
		staleWarningPanel.setLayoutData(warningLayoutData);
		new Label(staleWarningPanel, SWT.NONE).setImage(ColorPalette.getImage(IconKey.Warning));
		new Label(staleWarningPanel, SWT.NONE)
				.setText("The source query has changed. Please rescan to see an up to date list of fields.");
		staleWarningPanel.setVisible(false);
		// Excluding the hidden panel from the grid keeps it from reserving space;
		// setStaleWarningVisible switches exclude and visibility together.
		warningLayoutData.exclude = true;

		fieldsPanel.pack();
		fieldsPanel.layout();
	}

	private Menu createFieldMenu(Composite parent) {
		// The menu belongs to the shell, not to this panel, so it would outlive the panel unless
		// disposed together with it.
		Menu popupMenu = new Menu(parent.getShell(), SWT.POP_UP);
		parent.addDisposeListener(e -> {
			popupMenu.dispose();
		});

		ColorMenuItem addFieldItem = new ColorMenuItem(popupMenu, SWT.NONE);
		addFieldItem.setText("Add custom field");
		addFieldItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'F');
		addFieldItem.addSelectionListener(new ApplySelectionListener(this));

		ColorMenuItem removeFieldItem = new ColorMenuItem(popupMenu, SWT.NONE);
		removeFieldItem.setText("Remove custom field");
		removeFieldItem.setAccelerator(SWT.DEL);
		removeFieldItem.addSelectionListener(new RemoveCustomFieldListener(this));

		new MenuItem(popupMenu, SWT.SEPARATOR);

		ColorMenuItem moveUpItem = new ColorMenuItem(popupMenu, SWT.NONE);
		moveUpItem.setText("Move up");
		moveUpItem.setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
		moveUpItem.addSelectionListener(new MoveUpMenuListener(this));

		ColorMenuItem moveDownItem = new ColorMenuItem(popupMenu, SWT.NONE);
		moveDownItem.setText("Move down");
		moveDownItem.setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
		moveDownItem.addSelectionListener(new MoveDownMenuListener(this));

		new MenuItem(popupMenu, SWT.SEPARATOR);

		ColorMenuItem tickFieldsItem = new ColorMenuItem(popupMenu, SWT.NONE);
		tickFieldsItem.setText("Tick selected fields");
		tickFieldsItem.addSelectionListener(new TickFieldsListener(this));
		KeyBindings.bind(tickFieldsItem, ShortcutAction.EXPORT_TICK_FIELDS);

		ColorMenuItem untickFieldsItem = new ColorMenuItem(popupMenu, SWT.NONE);
		untickFieldsItem.setText("Untick selected fields");
		untickFieldsItem.addSelectionListener(new UntickFieldsListener(this));
		KeyBindings.bind(untickFieldsItem, ShortcutAction.EXPORT_UNTICK_FIELDS);

		// The show listener receives every item that depends on the selection, so their enabled
		// state can be set each time the menu opens.
		popupMenu.addMenuListener(new MenuShowListener(this, addFieldItem, removeFieldItem,
				moveUpItem, moveDownItem, tickFieldsItem, untickFieldsItem));
		return popupMenu;
	}

	/**
	 * The elements are FieldTreeNode objects and appear in the order the viewer reports them,
	 * which the move methods depend on.
	 */
	final IStructuredSelection getSelection() {
		return fieldTree.getStructuredSelection();
	}

	private void createToolbar(Composite parent) {
		Composite toolPanel = new Composite(parent, SWT.NONE);
		// Three columns: the tool bar, the right-aligned "Sort by:" label that takes the spare
		// width, and the sort combo.
		toolPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).create());

		toolPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		ToolBar pathBar = (ToolBar) TextFactory.TOOL_BAR.create(toolPanel);
		pathBar.setLayoutData(GridDataBuilder.swtDefaults().create());
		addFieldItem = new ToolItem(pathBar, SWT.PUSH);
		addFieldItem.setText("Add custom field");
		addFieldItem.addSelectionListener(new AddCustomFieldToolListener(this));
		addFieldItem.setImage(ColorPalette.getImage(IconKey.FieldAdd));

		removeFieldItem = new ToolItem(pathBar, SWT.PUSH);
		removeFieldItem.setText("Remove custom field");
		removeFieldItem.addSelectionListener(new RemoveCustomFieldToolListener(this));
		removeFieldItem.setImage(ColorPalette.getImage(IconKey.FieldRemove));
		// The remove and move items stay disabled until a selection exists; updateToolbarState
		// enables them.
		removeFieldItem.setEnabled(false);

		DisplayDpi.addSeparator(pathBar);
		moveUpItem = new ToolItem(pathBar, SWT.PUSH);
		moveUpItem.addSelectionListener(new MoveUpToolListener(this));
		moveUpItem.setImage(ColorPalette.getImage(IconKey.MoveUp));
		moveUpItem.setEnabled(false);

		moveDownItem = new ToolItem(pathBar, SWT.PUSH);
		moveDownItem.addSelectionListener(new MoveDownToolListener(this));
		moveDownItem.setImage(ColorPalette.getImage(IconKey.MoveDown));
		moveDownItem.setEnabled(false);

		DisplayDpi.addSeparator(pathBar);
		selectAllItem = new ToolItem(pathBar, SWT.PUSH);
		selectAllItem.setText("Select all");
		selectAllItem.setImage(ColorPalette.getImage(IconKey.SelectAll));
		selectAllItem.addSelectionListener(new SelectAllListener(this));

		deselectAllItem = new ToolItem(pathBar, SWT.PUSH);
		deselectAllItem.setText("Deselect all");
		deselectAllItem.setImage(ColorPalette.getImage(IconKey.DeselectAll));
		deselectAllItem.addSelectionListener(new DeselectAllListener(this));
		Label sortLabel = new Label(toolPanel, SWT.NONE);
		sortLabel.setText("Sort by:");
		sortLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
		sortCombo = (Combo) TextFactory.COMBO.create(toolPanel);
		// The combo lists the enum names in declaration order; selectSortOrder finds an entry by
		// the same name, so both must use name().
		for (SortDirection mode : SortDirection.values()) {
			sortCombo.add(mode.name());
		}
		sortCombo.addSelectionListener(new SortComboListener(this));
	}

	protected abstract CheckboxTreeViewer createTree(Composite parent);

	private void createScanPanel(Composite parent) {
		scanPanel = new Composite(parent, SWT.NONE);
		scanPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(20, 20).spacing(0, 0).create());
		scanPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		Composite spinnerPanel = new Composite(scanPanel, SWT.NONE);
		spinnerPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
		spinnerPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.BOTTOM).create());
		scanSpinner = SpinnerFactory.create(spinnerPanel, SWT.NONE, AnimatedImage.Spinner32x32);
		spinnerPanel.layout();

		scanStatusLabel = new Label(scanPanel, SWT.NONE);
		scanStatusLabel.setText(SCAN_MESSAGE);
		scanStatusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.TOP).create());

		stopScanButton = new Button(scanPanel, SWT.PUSH);
		stopScanButton.setText("Stop scan");
		stopScanButton.addSelectionListener(new StopScanListener(this));
		stopScanButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.TOP).create());

	}

	public void scan(ScanSettings settings, FieldTreeNode fieldsToKeep) {
		scan(settings, fieldsToKeep, null);
	}

	/**
	 * Switches to the scan panel and starts the spinner before the scan is submitted.
	 * onScanFinish, when given, receives true before the results are applied and false after the
	 * success notification; it is never called on failure.
	 */
	public void scan(ScanSettings settings, FieldTreeNode fieldsToKeep, Consumer onScanFinish) {
		setStaleWarningVisible(false);
		stackLayout.topControl = scanPanel;
		scanSpinner.start();
		scanPanel.requestLayout();
		// For a unit that is not a QueryDataSource, the method returns after switching to the scan
		// panel and starts no scan.
		if (!(exportUnit instanceof QueryDataSource)) {
			return;
		}
		scanStatusLabel.setText(SCAN_MESSAGE);
		scanStatusLabel.requestLayout();
		// Failure callback: it leaves the error text in the notification and shows an empty
		// document in the tree.
		Consumer exceptionC = (Consumer<Throwable>) e -> {
				DisplayDpi.asyncExec(() -> {
					// if widget is already disposed, come out.
					if(rootComposite.isDisposed()) {
						return;
					}
					// always show the field tree
					stackLayout.topControl = fieldsPanel;
					// Undoes the disabling done by stopScan, so the next scan starts with a usable
					// button.
					stopScanButton.setEnabled(true);
					showResults(new Document2());

					scanSpinner.stop();
					rootComposite.layout();
					String toastTitle = "Export unit #" + exportUnitIndexSupplier.get() + " - scan failed";
					String toastText = e.getMessage();
					if (changeScanMethodAction != null) {
						NotificationHub.INSTANCE.show(new UpdateNotification(NotificationType.ERROR, toastTitle, toastText,
								"Change scan method", changeScanMethodAction));
					} else {
						NotificationHub.INSTANCE.show(new UpdateNotification(NotificationType.ERROR, toastTitle, toastText));
					}
				});
		};
		// Success callback: it receives the field document, the FieldDefinition and the unit index
		// as untyped values and casts them to their known types.
		TriConsumer scanFinished = (fields, sqlState, exportUnitIndex) -> {
			Document2 fieldDoc = (Document2) fields;
			FieldDefinition sqlExportState = (FieldDefinition) sqlState;
			Integer exportUnitIdx = (Integer) exportUnitIndex;

			DisplayDpi.asyncExec(() -> {
				// if widget is already disposed, come out.
				if(rootComposite.isDisposed()) {
					return;
				}
				
				if(onScanFinish != null) {
					onScanFinish.accept(true);
				}

				stackLayout.topControl = fieldsPanel;
				stopScanButton.setEnabled(true);
				// showResults comes first because the restore and tick steps below and the field
				// count read rootNode.
				showResults(fieldDoc);
				// With a previous tree, its tick marks are carried over to the new one; otherwise
				// every visible top-level field is ticked, and setAllFields also fires
				// onSelectionChanged.
				if (fieldsToKeep != null) {
					rootNode.restoreSelection(fieldsToKeep);
					onNodeChanged(rootNode);
				} else {
					setAllFields(true);
				}
				// Stored before onScanFinished so that listeners calling getSqlExportState already
				// see the new value.
				setSqlExportState(sqlExportState);
				if(onScanFinished != null) {
					onScanFinished.accept(sqlExportState);
				}


				scanSpinner.stop();
				rootComposite.layout();
				// Counted after the restore or tick step, from every field in the new tree.
				int fieldCount = rootNode.getAllFields().size();
				String toastTitle = "Export unit #" + exportUnitIndexSupplier.get() + " - scan finished";
				String toastText = "Your selected scan method detected " + fieldCount
						+ " fields. Missing fields can be "
						+ "found by changing the scan method, or added through the toolbar.";
				if (changeScanMethodAction != null) {
					NotificationHub.INSTANCE.show(new UpdateNotification(NotificationType.SUCCESS, toastTitle, toastText,
							"Change scan method", changeScanMethodAction));
				} else {
					NotificationHub.INSTANCE.show(new UpdateNotification(NotificationType.SUCCESS, toastTitle, toastText));
				}

				if(onScanFinish != null) {
					onScanFinish.accept(false);
				}

			});
		};

		// The connection supplier must yield a ServerConnection; the scan query built from it and
		// the settings goes to the shared scanner with both callbacks.
		exportOptions.scan(((QueryDataSource) exportUnit).createScanQuery((ServerConnection) connectionSupplier.get(), settings),
				scanFinished, exceptionC);
	}

	/**
	 * Maps the node's three-way state onto the viewer's two marks: CHECKED is checked,
	 * PARTIALLY_CHECKED is checked and grayed, UNCHECKED is neither. Only this node's row is
	 * changed.
	 */
	protected void updateCheckState(FieldTreeNode movedItem) {
		// change checkbox in ui
		CheckState checked = movedItem.getCheckState();
		switch (checked) {
		case CHECKED:
			fieldTree.setChecked(movedItem, true);
			fieldTree.setGrayed(movedItem, false);
			break;
		case PARTIALLY_CHECKED:
			fieldTree.setChecked(movedItem, true);
			fieldTree.setGrayed(movedItem, true);
			break;
		case UNCHECKED:
			fieldTree.setChecked(movedItem, false);
			fieldTree.setGrayed(movedItem, false);
			break;
		default:
			break;
		}
	}

	public void setStaleWarningVisible(boolean visible) {
		staleWarningPanel.setVisible(visible);
		GridData staleWarningLayoutData = (GridData) staleWarningPanel.getLayoutData();
		staleWarningLayoutData.exclude = !visible;
		fieldsPanel.layout();
	}

	/**
	 * Sets the whole subtree of node to check, then recomputes each ancestor from its children up
	 * to the node whose parent is null, updating the viewer marks for every node it touches.
	 */
	protected void setCheckState(FieldTreeNode node, CheckState check) {
		boolean checked = check.equals(CheckState.CHECKED);
		fieldTree.setSubtreeChecked(node, checked);
		// setSubtreeChecked does not clear the gray mark, so a node being checked is ungrayed
		// explicitly.
		if (check == CheckState.CHECKED) {
			fieldTree.setChecked(node, true);
			fieldTree.setGrayed(node, false);
		}

		// children
		Stack<FieldTreeNode> stack = new Stack<>();
		stack.add(node);
		// Depth-first walk over every descendant; each gets the same state as node, including
		// PARTIALLY_CHECKED if that is passed.
		while (!stack.isEmpty()) {
			FieldTreeNode next = stack.pop();
			List<FieldTreeNode> items = next.getChildren();
			for (FieldTreeNode i : items) {
				stack.add(i);
				i.setCheckState(check);
				updateCheckState(i);
			}
		}

		// parents
		stack.push(node.getParent());
		while (!stack.isEmpty()) {
			FieldTreeNode next = stack.pop();
			List<FieldTreeNode> subnodes = next.getChildren();
			int checkable = 0;
			int partcheck = 0;
			for (FieldTreeNode i : subnodes) {
				CheckState state = i.getCheckState();
				if (state == CheckState.CHECKED) {
					checkable += 1;
				} else if (state == CheckState.PARTIALLY_CHECKED) {
					partcheck += 1;
				}
			}
			// Example with three children: none checked or partial gives UNCHECKED, three checked
			// gives CHECKED, and two checked or any partial child gives PARTIALLY_CHECKED.
			if (checkable + partcheck == 0) {
				next.setCheckState(CheckState.UNCHECKED);
			} else if (checkable == next.getChildren().size() && partcheck == 0) {
				next.setCheckState(CheckState.CHECKED);
			} else {
				next.setCheckState(CheckState.PARTIALLY_CHECKED);
			}

			if (next.getParent() != null) {
				stack.push(next.getParent());
			}

			updateCheckState(next);
		}
		fieldTree.getTree().redraw();
	}

	private void bindKeys(CheckboxTreeViewer tree) {
		KeyActionMap keyMap = new KeyActionMap();
		// MOD1 is Ctrl, or Command on macOS. Ctrl+Shift+F opens the subclass's custom field
		// action, and Ctrl+T and Ctrl+U tick or untick only the selected rows.
		keyMap.onKeyCombination(SWT.MOD1 | SWT.MOD2, 'f').perform(this::onCustomFieldsRequested);
		keyMap.onKeyCombination(SWT.MOD1, 't').perform(() -> {
			setAllChecked(true);
		});
		keyMap.onKeyCombination(SWT.MOD1, 'u').perform(() -> {
			setAllChecked(false);
		});
		// Ctrl+A selects the top-level nodes only; nested fields are not added to the selection.
		keyMap.onKeyCombination(SWT.MOD1, 'a').perform(() -> tree.setSelection(new StructuredSelection(rootNode.getChildren())));
		keyMap.onKey(SWT.DEL).perform(this::onRemoveCustomField);
		// Ctrl+F moves focus to the filter box unless it has been disposed.
		keyMap.onKeyCombination(SWT.MOD1, 'f').perform(() -> {
			if (DisplayDpi.isDisposed(filterField)) {
				return;
			} else {
			filterField.setFocus();
			}
		});

		tree.getTree().addKeyListener(new KeyMapListener(this, keyMap));
	}

	/**
	 * Returns true only when filter text was present and has been cleared; it returns false when
	 * the box is empty or disposed, and then nothing changes.
	 */
	public boolean clearFilter() {
		if (DisplayDpi.isDisposed(filterField)) {
			return false;
		}
		if (filterField.getFilterText().isPresent()) {
			filterField.clearText();
			fieldTree.refresh();
			fieldTree.getTree().setFocus();
			return true;
		}
		return false;
	}

	/**
	 * With an empty filter every node is shown; otherwise every node is hidden first, then each match
	 * and all of its ancestors are shown again.
	 * Matching is a case-sensitive substring test: with filter "id", "order_id" matches but
	 * "OrderID" does not.
	 */
	private void applyFilter() {
		// An empty filter text turns filtering off, so the walk below marks every node visible
		// again.
		filterActive = !filterField.getTextControl().getText().isEmpty();
		String filterText = filterField.getTextControl().getText();
		Stack<FieldTreeNode> listStack = new Stack<>();
		// rootNode stays null until the subclass builds a tree, for example when no scan has
		// finished yet; the filter is then a no-op.
		if(rootNode == null) {
			return;
		}
		listStack.addAll(rootNode.getChildren());

		List<FieldTreeNode> matches = new ArrayList<>();

		while (!listStack.empty()) {
			FieldTreeNode item = listStack.pop();
			item.setVisible(!filterActive);
			if (item.hasChildren()) {
				listStack.addAll(item.getChildren());
			}
			if (filterActive && item.getFieldName().contains(filterText)) {
				matches.add(item);
			}
		}
		if (filterActive) {
			// matches and all their ancestors stay visible
			for (FieldTreeNode match : matches) {
				match.setVisible(true);
				FieldTreeNode parent = match.getParent();
				while (parent != null) {
					parent.setVisible(true);
					parent = parent.getParent();
				}
			}
		}
		// Only the top-level visible nodes get their marks reapplied after the refresh; deeper
		// rows keep the marks the viewer holds.
		List<FieldTreeNode> newVisibleChildren = rootNode.getVisibleChildren();
		fieldTree.refresh();
		for (FieldTreeNode newVisibleChild : newVisibleChildren) {
			updateCheckState(newVisibleChild);
		}
		// Everything is expanded so that matches deep in the tree can be seen.
		fieldTree.expandAll();
		fieldTree.getTree().redraw();
	}

	protected void setSqlExportState(FieldDefinition sqlExportState) {
		this.sqlExportState = sqlExportState;
	}

	public FieldDefinition getSqlExportState() {
		return sqlExportState;
	}

	/**
	 * Works on the selected rows, not on the whole tree; each selected node is set and then pushed
	 * to its descendants and ancestors through setCheckState.
	 */
	protected void setAllChecked(boolean checked) {
		CheckState check = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
		IStructuredSelection selection = getSelection();
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			FieldTreeNode node = (FieldTreeNode) it.next();
			node.setCheckState(check);
			setCheckState(node, node.getCheckState());
		}

	}

	protected abstract void onCustomFieldsRequested();

	/**
	 * Used by the menu listener; it runs the same action as the toolbar item and Ctrl+Shift+F.
	 */
	void apply() {
		onCustomFieldsRequested();
	}

	/**
	 * The button is re-enabled by either scan callback once the scanner ends, and the label goes
	 * back to SCAN_MESSAGE on the next scan.
	 */
	void stopScan() {
		stopScanButton.setEnabled(false);
		scanStatusLabel.setText(STOPPING_MESSAGE);
		scanStatusLabel.requestLayout();
		exportOptions.stop();
	}

	protected abstract void onRemoveCustomField();

	/**
	 * Returns the parent shared by every selected node. It returns null for an empty selection and
	 * for nodes whose parent is null. When two nodes have different parents, it shows a message
	 * dialog and returns null, and the caller's move is then skipped.
	 */
	private FieldTreeNode findCommonParent(IStructuredSelection selection) {
		if(selection.isEmpty()) {
			return null;
		}
		
		FieldTreeNode commonParent = null;
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			FieldTreeNode next = (FieldTreeNode) it.next();
			FieldTreeNode parent = next.getParent();
			if (parent == null) {
				if (commonParent != null) {
					MessageDialogs.showMessage(addFieldItem.getParent().getShell(), "",
							"FIXME: can't move siblings, needs proper handling");
					return null;
				}
			} else {
				if (parent.isSameNode(commonParent) || commonParent == null) {
					// All is good
				} else {
					MessageDialogs.showMessage(addFieldItem.getParent().getShell(), "",
							"FIXME: can't move siblings, needs proper handling");
					return null;
				}
			}
			commonParent = parent;
		}
		return commonParent;
	}

	protected void moveSelectedUp() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if(selection.isEmpty()) {
			return;
		}
		
		// The first selected element decides whether a move is possible; its index among the
		// siblings must be above zero.
		FieldTreeNode parentField = (FieldTreeNode) selection.getFirstElement();
		
		FieldTreeNode commonParent = findCommonParent(selection);
		if (commonParent == null) {
			return;
		}
		List<FieldTreeNode> siblings = commonParent.getChildren();
		int i = siblings.indexOf(parentField);
		if (i > 0) {
			// Do reordering
			List<FieldTreeNode> items = selection.toList();
			// Swaps each selected node with the one before it, in selection order. With siblings
			// [a, b, c, d] and b, c selected: b goes to index 0, giving [b, a, c, d], then c goes
			// to index 1, giving [b, c, a, d].
			for (FieldTreeNode item : items) {
				i = siblings.indexOf(item);
				Collections.swap(siblings, i, i - 1);
			}
			refreshToolbar();
			// The list is reordered in place inside the node, so the subclass is told through
			// onNodeChanged starting at the root.
			onNodeChanged(rootNode);
		}
	}

	protected void moveSelectedDown() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if(selection.isEmpty()) {
			return;
		}
		FieldTreeNode parentField = (FieldTreeNode) selection.getFirstElement();
		FieldTreeNode commonParent = findCommonParent(selection);
		if (commonParent == null) {
			return;
		}
		List<FieldTreeNode> siblings = commonParent.getChildren();
		int i = siblings.indexOf(parentField);
		if (i < siblings.size()) {
			List<FieldTreeNode> items = selection.toList();
			// Walks the selection from its last element so the lower nodes move first. With [a, b,
			// c, d] and b, c selected: c swaps with d, giving [a, b, d, c], then b swaps with d,
			// giving [a, d, b, c].
			ListIterator<FieldTreeNode> it = items.listIterator(selection.size());
			while (it.hasPrevious()) {
				FieldTreeNode elem = it.previous();
				i = siblings.indexOf(elem);
				Collections.swap(siblings, i, i + 1);
			}
			refreshToolbar();
			onNodeChanged(rootNode);
		}
	}

	private List findSubtreeChildren(DocumentField rootNode, List fields) {
		List listChildren = fields;
		Deque<DocumentField> stack = new ArrayDeque<>(listChildren);
		while (!stack.isEmpty()) {
			DocumentField field = stack.pop();
			if (field == rootNode) {
				listChildren = field.getSubFields();
				break;
			}
			if (field.hasChildren()) {
				stack.addAll(field.getSubFields());
			}
		}
		return listChildren;
	}

	protected void updateToolbarState() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if (selection.isEmpty()) {
			removeFieldItem.setEnabled(false);
			addFieldItem.setEnabled(true);
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
		} else {
			FieldTreeNode selected = (FieldTreeNode) selection.getFirstElement();
			// The first selected node must have a parent.
			List siblings = selected.getParent().getChildren();
			int i = siblings.indexOf(selected);
			moveUpItem.setEnabled(i > 0);
			// Moving down is possible while a node follows the selected block. Example: four
			// siblings, selection starting at index 1 with two rows gives 1 + 2 < 4, so it is
			// enabled; starting at index 2 it is not.
			moveDownItem.setEnabled(i + selection.size() < siblings.size());
			// Adding is offered for no selection or a single one; removing only when the first
			// selected node is a custom field.
			addFieldItem.setEnabled(selection.size() <= 1);
			removeFieldItem.setEnabled(selected.custom);
		}
	}

	protected void refreshToolbar() {
		updateToolbarState();
		fieldTree.getTree().redraw();
	}

	/**
	 * Only top-level visible nodes change here, in both the node state and the viewer marks; the
	 * refresh first makes sure their rows exist. The new state is reported through
	 * onSelectionChanged.
	 */
	protected void setAllFields(boolean checked) {
		CheckState state = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
		fieldTree.refresh();
		for (FieldTreeNode n : rootNode.getVisibleChildren()) {
			n.setCheckState(state);
			fieldTree.setChecked(n, checked);
			fieldTree.setGrayed(n, false);
		}
		fieldTree.getTree().redraw();
		onSelectionChanged.accept(rootNode);
	}

	/**
	 * True when every selected node is checked, and also true when nothing is selected.
	 */
	protected boolean allSelected() {
		boolean allSelected = true;
		IStructuredSelection selection = getSelection();
		for (Iterator it = selection.iterator(); it.hasNext();) {
			FieldTreeNode next = (FieldTreeNode) it.next();
			if (!next.isChecked()) {
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}

	/**
	 * Sorts first, then shows the same direction in the combo by looking up its name.
	 */
	protected void selectSortOrder(SortDirection direction) {
		sortBy(direction);
		sortCombo.select(sortCombo.indexOf(direction.name()));
	}

	public void setExportUnit(DataSource exportUnit) {
		this.exportUnit = exportUnit;
	}

	protected abstract void sortBy(SortDirection trimmedSort);

	protected abstract void showResults(Document2 fields);
	protected abstract void onNodeChanged(FieldTreeNode fieldTreeNode);
	/**
	 * Public route to onNodeChanged so outside code can have the subclass update a node.
	 */
	public void refreshNode(FieldTreeNode fieldTreeNode) {
		onNodeChanged(fieldTreeNode);
	}

}
