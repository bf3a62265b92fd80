/*
 * Builds a new saved query from a name, a target folder, a query type and one of four editors,
 * then stores it. Choosing a type in the combo swaps the visible editor page in a stack and passes
 * the active editor's type to the query target selector. Typing a name or changing the location
 * re-checks whether Save is enabled. On Save the active editor creates the bookmark and the
 * location and column config are attached to it. A name clash in the same folder is then resolved
 * before the store write closes the dialog.
 */
package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.fieldtree.ColumnConfig;
import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.QueryTypeProvider;
import t3.utils.connman.LocationCombo;
import t3.utils.find.FindQuery;
import t3.utils.gui.LabeledCombo;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.bookmark.dialog.BookmarkRules;
import t3.utils.query.edit.AggregationEditor;
import t3.utils.query.edit.EditContent;
import t3.utils.query.edit.FindEditor;
import t3.utils.query.edit.ShellScriptEditor;
import t3.utils.query.edit.SqlQueryEditor;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class AddNewQueryDialog extends BaseDialog implements QueryTypeProvider {	
	private NonThemedWidget nameField;
	private EditContent collectionEditor, scriptEditor,
			sqlEditor, aggregationEditor;
	private Combo locationCombo;
	LabeledCombo<QueryType> queryTypeCombo;
	Composite editorContainer, collectionPage, scriptPage,
			sqlPage, aggregationPage;
	private final BookmarkItem parentFolder;
	/**
	 * Assigned in okPressed once buildQuery succeeds, before the asynchronous duplicate check and
	 * store write, so getSavedQuery can return an item whose save was refused or failed.
	 */
	private BookmarkItem savedQuery;
	/**
	 * Shared with the LocationCombo built in createLocationRow and written by updateOkButton;
	 * while it is set, Save stays disabled.
	 */
	private final AtomicBoolean teamSharingBlocked = new AtomicBoolean(false);
	private final List<QueryType> queryTypes = List.of(QueryType.values());
	private QueryTargetSelector queryTarget;

	public AddNewQueryDialog(Shell parentShell, BookmarkItem location) {
		super(parentShell, "AddNewQueryDialog_", true);
		parentFolder = location;

		setPreferredSize(600, 516);
	}

	@Override
	public void create() {
		super.create();
		// super.create builds the dialog area, so locationCombo exists only after it returns; the
		// folder passed to the constructor is then selected in it.
		selectLocation(locationCombo, parentFolder);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the name, location and type helpers each add a label in the first column
		// and their control in the second, so the row calls below must keep this order to keep
		// labels and controls paired.
		area.setLayout(GridLayoutBuilder.create().columns(2)
				.equalWidth(false).margins(10, 10).spacing(10, 10).build());
		area.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		// Let Return traverse (activating the default button) unless Ctrl is held
		area.addTraverseListener((e) -> {
			if (SWT.TRAVERSE_RETURN == e.detail && (e.stateMask & SWT.CTRL) == 0) {
				e.doit = true;
			}
		});

		createQueryNameRow(area, "New query");
		createLocationRow(area);
		createQueryTypeRow(area);
		createQueryTargetRow(area);
		DisplayDpi.applyOffset(area, new Point(2, 1));

		// Spans both columns and holds all four editor pages stacked; only the StackLayout's top
		// control is visible.
		editorContainer = new Composite(area, SWT.NONE);
		editorContainer.setLayoutData(GridDataBuilder.create().
				span(2, 1).grab(true, true).build());

		collectionPage = createCollectionPage(editorContainer);
		sqlPage = createSqlPage(editorContainer);
		aggregationPage = createAggregationPage(editorContainer);
		scriptPage = createScriptPage(editorContainer);
		StackLayout layout = new StackLayout();
		// The collection page starts on top because the type combo's default selection is
		// COLLECTION; the two must stay in step.
		layout.topControl = collectionPage;
		editorContainer.setLayout(layout);

		return area;
	}

	private Composite createCollectionPage(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.createBare().columns(2)
				.margins(10, 10).build());
		page.setLayoutData(GridDataBuilder.create()
				.hint(600, 400).grab(true, true).build());
		// The find editor starts with an empty filter document.
		FindQuery query = new FindQuery("{}");
		collectionEditor = new FindEditor(page, query);
		return page;
	}

	private Composite createSqlPage(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.create()
				.columns(2).margins(10, 10).build());
		page.setLayoutData(GridDataBuilder.create()
				.hint(600, 400).grab(true, true).build());
		SavedQuery query = new SavedQuery("", Instant.now());
		sqlEditor = new SqlQueryEditor(page, query);
		return page;
	}

	private Composite createAggregationPage(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 10).build());
		page.setLayoutData(GridDataBuilder.create().hint(600, 400).grab(true, true).build());
		// Seeds the aggregation editor with a template script that has placeholder database and
		// collection names and an empty pipeline.
		Bookmark query = new Bookmark("db = db.getSiblingDB(\"testDb\");\n" +
				"db.getCollection(\"testColl\").aggregate(\n" +
				"  [\n  \n  ],\n  {\n   \"allowDiskUsage\" : false\n  }\n);\n", Instant.now());

		aggregationEditor = new AggregationEditor(page, query);
		return page;
	}

	private Composite createScriptPage(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.create()
				.columns(2).margins(10, 10).build());
		page.setLayoutData(GridDataBuilder.create()
				.hint(600, 400).grab(true, true).build());
		ScriptBookmark query = new ScriptBookmark("", Instant.now());
		scriptEditor = new ShellScriptEditor(page, query);
		return page;
	}

	/**
	 * Selection listener of the type combo. The last shown type is cached as widget data under
	 * currentSelection, so selecting the same type again returns before any relayout or target
	 * update.
	 */
	private void showPage(QueryType type) {
		StackLayout layout = (StackLayout) editorContainer.getLayout();

		if (type == queryTypeCombo.getData("currentSelection")) {
			return;
		}

		queryTypeCombo.setData("currentSelection", type);

		// Folder types have no branch because the combo never offers them; layout() is needed for
		// the StackLayout to show the new top control.
		switch (type) {
			case COLLECTION:
				layout.topControl = collectionPage;
				break;
			case SQL:
				layout.topControl = sqlPage;
				break;
			case AGGREGATION:
				layout.topControl = aggregationPage;
				break;
			case SCRIPT:
				layout.topControl = scriptPage;
				break;
		}
		editorContainer.layout();
		// Example: switching from Collection to SQL raises sqlPage and gives the SQL editor's type
		// to the target selector; currentEditor reads the combo's new selection to find that
		// editor.
		queryTarget.setType(currentEditor().getType());
	}

	/**
	 * Maps the combo's current selection to its editor; returns null when the combo is disposed,
	 * has no selection, or holds a type with no editor.
	 */
	private EditContent currentEditor() {
		EditContent editor = null;
		if (!DisplayDpi.isDisposed(queryTypeCombo)) {
			QueryType type = queryTypeCombo.getSelection();
			if (type != null) {
				switch (type) {
					case COLLECTION:
						editor = collectionEditor;
						break;
					case SQL:
						editor = sqlEditor;
						break;
					case AGGREGATION:
						editor = aggregationEditor;
						break;
					case SCRIPT:
						editor = scriptEditor;
						break;
				}
			}
		}

		return editor;
	}

	public BookmarkItem buildQuery() throws Exception {
		// The name comes from the active editor through the name field. The 125-character limit is
		// checked before trimming, so a 126-character name with trailing spaces is still rejected.
		final String name = currentEditor().resolveName(nameField);
		if (name.length() > 125) {
			throw new NameTooLongException(BookmarkRules.lengthMessage("query"));
		}
		// Editor-specific item creation may throw on invalid content; okPressed shows that as an
		// error dialog.
		BookmarkItem bookmark = currentEditor().createBookmark();
		bookmark.setName(name.trim());
		final QueryFolder location = locationOf(locationCombo);
		// With no folder selected, the parent id stays null.
		bookmark.setParentId(location == null ? null : location.getId());
		ColumnConfig config = queryTarget.getConfig();
		// Column config is attached only when the target selector returned one that has a column
		// list.
		if (config != null && config.getColumns() != null) {
			bookmark.setColumnConfig(config);
		}

		return bookmark;
	}

	private void createQueryTypeRow(Composite parent) {
		Label locLabel = new Label(parent, SWT.NONE);
		locLabel.setText("Query type:");
		locLabel.setLayoutData(GridDataBuilder.create().build());
		// Folder, local-folder and shared-folder types are left out, so only query kinds remain;
		// COLLECTION is the default selection.
		final var queryTypesExceptLocales = Arrays.stream(QueryType.values())
				.filter(b -> !b.equals(QueryType.FOLDER)
						&& !b.equals(QueryType.LOCAL_FOLDER)
						&& !b.equals(QueryType.SHARED_FOLDER))
				.toList();
		queryTypeCombo = new LabeledCombo<>(parent, queryTypesExceptLocales,
				QueryType.COLLECTION, QueryType::getDescription);
		queryTypeCombo.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		queryTypeCombo.addSelectionListener(this::showPage);
		// Seeds the cache read by showPage, so the initial COLLECTION selection counts as already
		// shown.
		queryTypeCombo.setData("currentSelection", queryTypeCombo.getSelection());
	}

	private void createQueryTargetRow(Composite parent) {
		final Label targetLabel = new Label(parent, SWT.NONE);
		targetLabel.setText("Query target:");
		targetLabel.setLayoutData(GridDataBuilder.create().build());

		queryTarget = new QueryTargetSelector(parent, null);
	}

	public void createQueryNameRow(Composite parent, String initialName) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Query name:");
		label.setLayoutData(GridDataBuilder.create().build());

		Composite nameContainer = new Composite(parent, SWT.NONE);
		nameContainer.setLayoutData(GridDataBuilder.create().
				align(SWT.FILL, SWT.CENTER).
				grab(true, false).build());
		// On Mac only, the name field is moved 2 px right and 3 px down.
		int topMargin = Platform.isMac() ? 3 : 0;
		int leftMargin = Platform.isMac() ? 2 : 0;
		nameContainer.setLayout(GridLayoutBuilder.createBare().
				margins(leftMargin, topMargin, 0, 0).build());

		nameField = new NonThemedWidget(nameContainer, initialName);
		nameField.setLayoutData(GridDataBuilder.create().
				align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		nameField.setText(initialName);
		// Each edit re-runs the Save enablement check.
		nameField.addChangeListener(this::updateOkButton);
	}

	private boolean isNameBlank() {
		// An absent text counts as blank, and so does whitespace only.
		return StringUtils.isBlank(nameField.getTextOptional().orElse(""));
	}

	private void updateOkButton() {
		final QueryFolder location = locationOf(locationCombo);
		// Example: with TEAM_SHARING enabled and a non-shared folder or no folder selected, the
		// flag is set and Save is disabled whatever the name is; with the feature off, only a
		// blank name disables it.
		teamSharingBlocked.set(FeatureFlags.TEAM_SHARING.isEnabled() && (location == null || !location.isShared()));

		Button button = getButton(IDialogConstants.OK_ID);
		// JFace builds the button bar after the dialog area, so the button may not exist yet when
		// listeners fire.
		if (!DisplayDpi.isDisposed(button)) {
			button.setEnabled(!teamSharingBlocked.get() && !isNameBlank());
		}
	}

	private void createLocationRow(Composite parent) {
		final Label labelLocation = new Label(parent, SWT.NONE);
		labelLocation.setText("Location:");
		labelLocation.setLayoutData(GridDataBuilder.create().build());

		// The combo gets the same AtomicBoolean that updateOkButton writes.
		locationCombo = new LocationCombo(parent, teamSharingBlocked).build();
		locationCombo.addListener(SWT.Selection, listener -> updateOkButton());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button order follows the platform: Save comes first on Windows and Cancel first
		// elsewhere. Save is the default button in both cases.
		if (Platform.isWindows()) {
			createButton(parent, IDialogConstants.OK_ID, "&Save", true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					"&Cancel", false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID,
					"&Cancel", false);
			createButton(parent, IDialogConstants.OK_ID, "&Save", true);
		}
	}

	public BookmarkItem getSavedQuery() {
		return savedQuery;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add new query");
	}

	@Override
	protected void okPressed() {
		BookmarkItem bookmark;
		// The query is built on the calling thread. A too-long name or any other build failure
		// shows an error and keeps the dialog open.
		try {
			bookmark = buildQuery();
		} catch (NameTooLongException e) {
			Logger.error(e.getMessage(), e);
			MessageDialogs.showError(getShell(),
					"Query name is too long", e.getMessage());
			return;
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			MessageDialogs.showError(getShell(), "Invalid Query Input",
					"The query contains error(s). Please review the query content.\n\n"
					+ e.getMessage());
			return;
		}

		savedQuery = bookmark;
		// The duplicate check and store write are queued on the display thread; the dialog closes
		// only through super.okPressed after a successful save.
		DisplayDpi.runAsync(DisplayDpi.getDisplay(), () -> {
			boolean saved = true;

			// Looks up an item with the same name in the same parent folder.
			BookmarkItem existingItem = bookmark.getStore()
					.findResource(bookmark.getName(), bookmark.getParentId());

			if (existingItem != null) {
				// A matching id means the found item is the one being saved, so no conflict is
				// raised.
				if (!bookmark.getId().equals(existingItem.getId())) {
					if (BookmarkRules.isReadOnly(existingItem)) {
						MessageDialogs.showError(getShell(), "Name already in use",
								String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n"
										+ "overwritten. Please choose a different name or folder.",
										bookmark.getDescriptor(), bookmark.getName()), false);
						saved = false;
					} else {
						if (MessageDialogs.askConfirm(getShell(), "Name already in use",
								String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
										bookmark.getDescriptor(), bookmark.getName()), "Overwrite")) {
							// Overwrite removes the existing item first; if that removal fails,
							// the new item is not saved.
							saved = QueryStore.removeAll(List.of(existingItem));
						} else {
							saved = false;
						}
					}
				}
			}

			if (!saved)
				return;

			// On store failure only a warning is logged and the dialog stays open.
			if (QueryStore.save(bookmark, false)) {
				super.okPressed();
			} else {
				Logger.warn("Failed to edit query " + bookmark.getName());
			}

		});
	}

	/**
	 * Returns every QueryType, including the folder types that the combo hides.
	 */
	@Override
	public List<QueryType> getQueryTypes() {
		return queryTypes;
	}
}
