/*
 * Lays out, in two columns, a flat toolbar whose items call back into StageController and the
 * allow-disk-use toggle beside it. The controller reads the item fields to enable or disable them,
 * and this constructor gives it the toolbar and the history item. The history drop-down menu is
 * rebuilt from the aggregation query store each time it opens.
 */
package t3.eldanex.gui.results;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The aggregation editor's toolbar: run (with its options menu), stop, the stage actions, the history drop-down and
 * the run options.
 */
class PipelineToolBar extends Composite {

	/**
	 * Caps the drop-down list; longer histories show only their first ten entries.
	 */
	private static final int HISTORY_MENU_SIZE = 10;

	final StageController controller;

	final ToolItem runItem;

	final ToolItem stopItem;

	final ToolItem addItem;

	final ToolItem removeItem;

	final ToolItem moveUpItem;

	final ToolItem moveDownItem;

	final OptionToggle allowDiskUse;

	PipelineToolBar(final Composite parent, final StageController controller) {
		super(parent, SWT.NONE);
		this.controller = controller;
		// One column holds the toolbar and the other the option toggle.
		setLayout(GridLayoutBuilder.fillDefaults().columns(2).build());
		final ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		runItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		runItem.setText("Run");
		runItem.setImage(ColorPalette.getImage(IconKey.Run));
		runItem.setToolTipText("Run the full pipeline and each stage");
		final Menu runMenu = new Menu(toolBar.getShell(), SWT.POP_UP);
		final MenuItem runFull = new MenuItem(runMenu, SWT.PUSH);
		runFull.setText("Run Full Pipeline");
		// true runs the whole pipeline and every stage output, while false runs only the stages up
		// to the selected one.
		runFull.addListener(SWT.Selection, e -> controller.run(true));
		final MenuItem runSelected = new MenuItem(runMenu, SWT.PUSH);
		runSelected.setText("Run To Selected Stage");
		runSelected.addListener(SWT.Selection, e -> controller.run(false));
		// Selections on the run item go to ToolBarMenuListener together with the run menu.
		runItem.addSelectionListener(new ToolBarMenuListener(this, toolBar, runMenu));

		stopItem = new ToolItem(toolBar, SWT.PUSH);
		stopItem.setText("Stop");
		stopItem.setImage(ColorPalette.getImage(IconKey.Cancel));
		stopItem.addListener(SWT.Selection, e -> controller.stopAll());
		new ToolItem(toolBar, SWT.SEPARATOR);

		addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setText("Add Stage");
		addItem.setImage(ColorPalette.getImage(IconKey.Add));
		addItem.addListener(SWT.Selection, e -> controller.addStage());
		removeItem = new ToolItem(toolBar, SWT.PUSH);
		removeItem.setText("Remove Stage");
		removeItem.setImage(ColorPalette.getImage(IconKey.Remove));
		removeItem.addListener(SWT.Selection, e -> controller.removeStage());
		moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem.setToolTipText("Move Stage Up");
		moveUpItem.setImage(ColorPalette.getImage(IconKey.MoveUp));
		// The offset is -1 to move up and +1 to move down; the controller ignores a move past
		// either end.
		moveUpItem.addListener(SWT.Selection, e -> controller.moveStage(-1));
		moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem.setToolTipText("Move Stage Down");
		moveDownItem.setImage(ColorPalette.getImage(IconKey.MoveDown));
		moveDownItem.addListener(SWT.Selection, e -> controller.moveStage(1));
		new ToolItem(toolBar, SWT.SEPARATOR);

		final ToolItem historyItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		historyItem.setText("History");
		historyItem.setImage(ColorPalette.getImage(IconKey.History));
		historyItem.setToolTipText("Open the saved pipelines and history");
		final Menu historyMenu = new Menu(toolBar.getShell(), SWT.POP_UP);
		// Filling the menu on each SWT.Show lets it reflect the history as it stands when it is
		// opened.
		historyMenu.addListener(SWT.Show, e -> fillHistoryMenu(historyMenu));
		// These are assigned before the listener is created; the controller uses historyItem, for
		// example to disable it when the feature is unavailable.
		controller.toolBar = toolBar;
		controller.historyItem = historyItem;
		historyItem.addSelectionListener(new HistoryMenuListener(controller, historyMenu));

		// Created last, so it takes the second grid column.
		allowDiskUse = new OptionToggle(this, "Allow disk use", "Lets stages write temporary files when they exceed the memory limit");
	}

	/**
	 * Lists the latest pipelines run, newest first; choosing one loads it into the editor.
	 */
	private void fillHistoryMenu(final Menu menu) {
		// The old items are disposed first; otherwise entries would pile up with each opening.
		for (final MenuItem item : menu.getItems()) {
			item.dispose();
		}
		final List<BookmarkItem> history = QueryStore.AGGREGATION.getHistory();
		// Math.min guards short histories: with 3 entries this is subList(0, 3), and with 25 it is
		// subList(0, 10).
		for (final BookmarkItem entry : history.subList(0, Math.min(history.size(), HISTORY_MENU_SIZE))) {
			final MenuItem item = new MenuItem(menu, SWT.PUSH);
			// Whitespace runs collapse to single spaces so a multi-line script fits on one menu
			// line: "aggregate(\n    [" becomes "aggregate( [".
			item.setText(entry.getText().replaceAll("\\s+", " ").trim());
			// Each listener captures its own entry from the loop.
			item.addListener(SWT.Selection, e -> controller.load(entry));
		}
		// A disabled placeholder keeps the menu from opening empty.
		if (history.isEmpty()) {
			final MenuItem empty = new MenuItem(menu, SWT.PUSH);
			empty.setText("(no history)");
			empty.setEnabled(false);
		}
	}
}
