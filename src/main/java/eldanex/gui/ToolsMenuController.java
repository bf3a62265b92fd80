package eldanex.gui;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The Tools menu: the program's tools, run on what is selected in the connection tree. Its items are made each time
 * the menu opens and removed when it closes.
 */
class ToolsMenuController
{
	final MainWindow appWindow;
	final Menu toolsMenu;
	/**
	 * The items of the current opening of the menu, set again by each refreshItems call.
	 */
	MenuItem item1;
	MenuItem item2;
	MenuItem item3;
	MenuItem item4;
	MenuItem item5;
	MenuItem item6;
	MenuItem item7;
	MenuItem item8;
	MenuItem item9;
	MenuItem item10;

	ToolsMenuController(MainWindow appWindow, Menu toolsMenu)
	{
		this.appWindow = appWindow;
		this.toolsMenu = toolsMenu;
		toolsMenu.addMenuListener(new ToolsMenuListener(this));
	}

	/**
	 * Appends to the menu, so the items of the last opening must already be gone or they would
	 * show twice.
	 */
	void refreshItems()
	{
		// The method references below are bound to this tree controller when the menu opens.
		TreeController tree = appWindow.getSidePanel().getTreeController();
		item1 = addItem("IntelliShell", () -> appWindow.openShell("toolsMenu"));
		item2 = addItem("Import...", appWindow::openImportWizard);
		item3 = addItem("Export...", appWindow::openExportWizard);
		item4 = addItem("Compare...", appWindow::openCompare);
		item5 = addCollectionItem("Field Tree", tree::openSelectedFieldTree);
		item6 = addCollectionItem("Schema Explorer", tree::openSelectedSchema);
		item7 = addCollectionItem("Migration to SQL", tree::openSelectedMigrationToSql);
		item8 = addCollectionItem("Collection History", tree::openSelectedHistory);
		item9 = addCollectionItem("Index Manager", tree::openSelectedIndexes);
		item10 = addItem("Connection Manager...", () -> appWindow.openConnectionManager("toolsMenu"));
	}

	private MenuItem addItem(String text, Runnable action)
	{
		MenuItem item = new MenuItem(toolsMenu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(new RunnableSelectionAdapter(action));
		return item;
	}

	/**
	 * An item for a tool that works on the collection selected in the connection tree.
	 */
	private MenuItem addCollectionItem(String text, BooleanSupplier open)
	{
		// The item's text is passed along with the tool, whose result tells whether the selection
		// fitted.
		return addItem(text, () -> appWindow.openOnSelectedCollection(text, open));
	}
}
