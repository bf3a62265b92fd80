/*
 * Drives the query manager tab of the main window: listing stored queries, opening a saved SQL or
 * find query, saving a query from the New Query button, and adding a folder from the tree's
 * context menu. Modal dialogs opened by these actions are answered by callbacks queued with
 * timerExec or asyncExec before the triggering call. The triggering call only returns once its
 * dialog is handled. Each test opens a fresh main window and switches on the license trial before
 * using saved queries.
 */
package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.model.tree.nodes.BookmarkNode;
import t3.utils.connman.ServerConnection;
import t3.utils.find.FindQuery;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.tabfolder.support.DockTabItem;
import utils.docsview.CollectionResultsView;

class QueryManagerTest extends GuiFixture {

	@BeforeEach
	void openMainWindow() {
		// window and display come from GuiFixture, and each test gets its own opened MainWindow.
		window = new MainWindow(display);
		window.open();
	}

	/**
	 * Saves the find query "open orders" in the root folder and starts the trial the saved queries need.
	 */
	private static FindQuery saveOpenOrdersQuery() {
		// The outer JSON holds the find filter as a string under "query".
		FindQuery query = new FindQuery("{\"query\": \"{state: 'open'}\"}");
		query.setName("open orders");
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.FIND.save(query);
		AppEnvironment.getLicenseManager().setTrial(true);
		return query;
	}

	@Test
	void queryManagerShowsTheSavedQueriesOfTheStore() {
		FindQuery query = saveOpenOrdersQuery();

		window.openQueryManager();

		// Opening the query manager selects its tab, and the control is cast to
		// CustomColorListener to reach its view.
		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		BookmarkNode root = manager.view.getContentProvider().getRootNode();
		// Only direct children of the root are compared, so the saved query must sit at root
		// level.
		List<String> names = root.getChildren().stream().map(BookmarkNode::getName).toList();
		assertEquals(List.of("open orders"), names);
		assertTrue(manager.view.hasTree());
	}

	@Test
	void aQuerySavedFromTheSqlTabIsListedUnderMyQueriesAndOpensInAnSqlTab() throws Exception {
		ServerConnection connection = window.openConnection(saveConnection().getId());
		// The inserted document and refreshAll make "orders" exist in the tree before the database
		// is selected.
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		window.refreshAll();
		// A null collection selects the database itself, which is the context the SQL tab is
		// opened on.
		window.getSidePanel().getTreeController().select(connection, "shop", null);
		AppEnvironment.getLicenseManager().setTrial(true);
		SqlQueryTab sqlTab = window.openSqlQuery();
		findEditor(sqlTab).setText("select * from orders");
		// The timer fires while saveQueryAs shows its name dialog. It finds that dialog by the
		// NameInputDialog stored as shell data, types the name and presses the default button.
		Display.getDefault().timerExec(500, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getData() instanceof NameInputDialog) {
					((Text) find(shell, c -> c instanceof Text)).setText("all orders");
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		assertTrue(sqlTab.saveQueryAs());
		// Changing the editor afterwards proves that opening the saved query reads the stored
		// script, not the open tab.
		findEditor(sqlTab).setText("select 1");
		window.openQueryManager();

		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		List<BookmarkNode> listed = manager.view.getContentProvider().getRootNode().getChildren();
		assertEquals(List.of("all orders"), listed.stream().map(BookmarkNode::getName).toList());
		// Passing the resource to the callback consumer acts like opening the listed item.
		manager.view.callbackConsumer.accept(listed.get(0).getResource());

		// The original tab is excluded, so the check is made on the newly opened SQL tab.
		DockTabItem tab = window.findTab(t -> t.getTabControl() instanceof SqlQueryTab && t.getTabControl() != sqlTab);
		assertEquals("select * from orders", ((SqlQueryTab) tab.getTabControl()).getScriptText());
	}

	@Test
	void openingASavedFindQueryShowsItsDocumentsInATabOfTheSelectedCollection() throws Exception {
		ServerConnection connection = window.openConnection(saveConnection().getId());
		// Only _id 1 is "open", so the query below should match one of the two documents.
		connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("state", "open"), new Document("_id", 2).append("state", "closed")));
		window.refreshAll();
		// Selecting the collection gives the find query a collection to run against.
		window.getSidePanel().getTreeController().select(connection, "shop", "orders");
		FindQuery query = saveOpenOrdersQuery();
		window.openQueryManager();

		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		// a refusal is closed rather than left waiting
		Display.getDefault().asyncExec(() -> Stream.of(Display.getDefault().getShells())
				.filter(shell -> "Open query".equals(shell.getText())).forEach(Shell::close));
		// Opening a find query is expected to open a CollectionResultsView tab on the selected
		// collection.
		manager.view.callbackConsumer.accept(query);

		CollectionResultsView tab = (CollectionResultsView) window.findTab(t -> t.getTabControl() instanceof CollectionResultsView)
				.getTabControl();
		assertEquals("orders", tab.getCollectionName());
		// Documents arrive asynchronously, so the test waits for the single match before checking
		// its _id.
		waitFor(() -> tab.getDocuments().size() == 1);
		assertEquals(List.of(1), tab.getDocuments().stream().map(d -> d.getChild("_id").getValue()).toList());
	}

	@Test
	void newQueryButtonSavesTheQueryOfTheDialogInTheSelectedFolder() {
		AppEnvironment.getLicenseManager().setTrial(true);
		window.openQueryManager();
		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		// The button is found by its label among the manager's direct children; get() fails the
		// test if it is absent.
		Button newQuery = (Button) Arrays.stream(manager.getChildren())
				.filter(c -> c instanceof Button && "New Query".equals(((Button) c).getText())).findFirst().get();

		// The dialog is found through its shell data and OK is pressed on it while the button's
		// handler has it open.
		Display.getDefault().timerExec(500, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getData() instanceof AddNewQueryDialog) {
					((AddNewQueryDialog) shell.getData()).okPressed();
				}
			}
		});
		newQuery.notifyListeners(SWT.Selection, new Event());

		// The saved query takes the default name "New query" in the root folder.
		assertNotNull(QueryStore.FIND.findResource("New query", QueryStore.getRootFolderId()));
	}

	@Test
	void newFolderOfTheContextMenuWarnsOfANameBlankOnceStrippedAndAsksAgain() {
		AppEnvironment.getLicenseManager().setTrial(true);
		window.openQueryManager();
		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		manager.view.selectDefault();
		Menu menu = manager.view.getTree().getMenu();
		// Sending SWT.Show lets menu listeners fill in the items before they are searched.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem newFolder = Arrays.stream(menu.getItems()).filter(i -> "New folder".equals(i.getText())).findFirst().get();

		// a full-width space passes the dialog's trim() but not the prompt's strip()
		List<String> names = new ArrayList<>(List.of("\u3000", "Reports"));
		List<String> warnings = new ArrayList<>();
		Display display = Display.getDefault();
		// A one-element array lets the lambda reschedule itself, since a lambda cannot refer to
		// the variable it is assigned to.
		Runnable[] answer = new Runnable[1];
		// Every 100 ms each open shell is answered. A name dialog gets the next name and OK. Any
		// other shell with a default button, except the main window, counts as a warning: its
		// title is recorded and it is dismissed.
		answer[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof NameInputDialog) {
					((Text) find(shell, c -> c instanceof Text)).setText(names.remove(0));
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				} else if (shell != MainWindow.getShell() && shell.getDefaultButton() != null) {
					warnings.add(shell.getText());
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			}
			display.timerExec(100, answer[0]);
		};
		display.timerExec(100, answer[0]);
		newFolder.notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the pending timer, so the answerer stops once the menu action
		// returns.
		display.timerExec(-1, answer[0]);

		// One warning means the blank name was refused once, and the name dialog then came back
		// for "Reports".
		assertEquals(List.of("Blank Query folder name"), warnings);
		// "Reports" is the only folder, so the blank name created none.
		assertEquals(List.of("Reports"),
				QueryStore.folderTree.getChildren(QueryStore.getRootFolderId()).stream().map(QueryFolder::getName).toList());
	}
}
