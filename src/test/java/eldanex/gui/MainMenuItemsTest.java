/*
 * Fires main menu and toolbar items of a MainWindow that is built but not shown, connected through
 * openWindow(false), and checks the dialog or shell each one opens. Because the item selections
 * block while their dialogs are up, each test first registers an answer. An answer polls the
 * shells every 100 ms on the UI thread and acts once on the first visible match, for example by
 * pressing its default button or closing it. Menu items are found by text prefix across the menu
 * bar entries and their menus.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Indexes;

import app.utils.AppEnvironment;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.indexes.EditorSupportBase;
import t3.utils.bookmarks.ui.HistoryBookmarkWindow;
import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.export.dialogs.ImportType;
import t3.utils.gui.wizard.BaseWizardDialog;
import t3.utils.tree.IndexNode;

class MainMenuItemsTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(false);
	}

	@Test
	void saveQueryOpensTheQueryBarHistoryWindowOfTheCollectionTab() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionTabs.open(connection, "shop", "people");
		List<Object> opened = new ArrayList<>();
		answer(shell -> shell.getData() instanceof HistoryBookmarkWindow, shell -> {
			opened.add(shell.getData());
			shell.close();
		});

		// The selection returns once the answer has closed the history window, so the list holds
		// exactly that one window.
		item("Save Query").notifyListeners(SWT.Selection, new Event());

		assertEquals(1, opened.size());
	}

	@Test
	void dropIndexDropsTheIndexSelectedInTheTreeAfterAsking() {
		MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
		orders.insertOne(new Document("item", "pen"));
		orders.createIndex(Indexes.ascending("item"));
		// The index is created after the window connected, so the window is refreshed before the
		// collection is selected.
		window.refreshAll();
		TreeController tree = window.getSidePanel().getTreeController();
		tree.select(connection, "shop", "orders");
		ITreeSelection selection = (ITreeSelection) tree.getViewer().getStructuredSelection();
		// The collection node's children include its index nodes, and the selection moves to the
		// one named item_1, the name an ascending index on item gets.
		for (Object child : ((ITreeContentProvider) tree.getViewer().getContentProvider()).getChildren(selection.getFirstElement())) {
			if (child instanceof IndexNode && "item_1".equals(((IndexNode) child).getIndexName())) {
				tree.getViewer().setSelection(new TreeSelection(selection.getPaths()[0].createChildPath(child)));
			}
		}
		// The confirmation is accepted through its default button.
		answer(shell -> "Drop index".equals(shell.getText()),
				shell -> shell.getDefaultButton().notifyListeners(SWT.Selection, new Event()));

		item("Drop Index").notifyListeners(SWT.Selection, new Event());
		// After the drop, a shell titled Indexes of shop.orders is open. Its first child is the
		// index editor, whose first tree item is polled until it has one child.
		EditorSupportBase manager = (EditorSupportBase) List.of(display.getShells()).stream()
				.filter(shell -> shell.getText().equals("Indexes of shop.orders")).findFirst().get().getChildren()[0];
		waitFor(() -> manager.getTreeViewer().getTree().getItem(0).getItemCount() == 1);

		// With item_1 dropped, the first listed index is _id_.
		assertEquals("_id_", orders.listIndexes().first().getString("name"));
	}

	@Test
	void importFromASqlDatabaseGoesOnInTheSqlMigrationTab() {
		AppEnvironment.getLicenseManager().setTrial(true);
		tree().select(connection, null, null);
		List<String> opened = new ArrayList<>();
		answer(shell -> shell.getData() instanceof BaseWizardDialog, shell -> {
			// The wizard's option buttons come in ImportType order, so the SQL option is picked by
			// its ordinal. It is selected, its selection is fired, and then Next is pressed.
			OptionButton sql = controls(shell, OptionButton.class).get(ImportType.SQL.ordinal());
			sql.setSelected(true);
			sql.fireSelection();
			((BaseWizardDialog) shell.getData()).pressNext();
		});
		// A second answer waits for the shell that Next opens for the SQL source.
		answer(shell -> "Migration from SQL - source database".equals(shell.getText()), shell -> {
			opened.add(shell.getText());
			shell.close();
		});

		Menu tools = item("&Tools").getMenu();
		// Show is sent with a null event. Unlike item(), Import... is matched by its exact text.
		tools.notifyListeners(SWT.Show, null);
		for (MenuItem item : tools.getItems()) {
			if (item.getText().equals("Import...")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		// The migration shell opens later, so events are pumped until the answer has recorded it.
		waitFor(() -> !opened.isEmpty());

		assertEquals(1, opened.size());
	}

	@Test
	void collectionToolsSayToSelectACollectionWhenNoneIsSelected() {
		// The toolbar tool is matched by exact text, and if several match, the last one wins.
		ToolItem migration = null;
		for (ToolBar bar : controls(MainWindow.getShell(), ToolBar.class)) {
			for (ToolItem tool : bar.getItems()) {
				migration = "Migration to SQL".equals(tool.getText()) ? tool : migration;
			}
		}
		List<String> told = new ArrayList<>();
		// Each of the four items gets its own answer before it fires. That answer records the
		// title of the shell showing the hint label and closes it, so the list holds one title per
		// item in firing order.
		for (Widget tool : List.of(item("Field Tree"), item("Open Aggregation Editor"), item("Migration to SQL"), migration)) {
			answer(shell -> find(shell, c -> c instanceof Label
					&& "Select a collection in the connection tree first.".equals(((Label) c).getText())) != null, shell -> {
						told.add(shell.getText());
						shell.close();
					});
			tool.notifyListeners(SWT.Selection, new Event());
		}

		assertEquals(List.of("Field Tree", "Aggregation Editor", "Migration to SQL", "Migration to SQL"), told);
	}

	private TreeController tree() {
		return window.getSidePanel().getTreeController();
	}

	/**
	 * The menu bar entry, or the item of a menu, whose text starts so.
	 */
	private MenuItem item(String text) {
		// Top entries are checked before their items, so a text that is a prefix of a menu title
		// returns that title.
		for (MenuItem menu : window.getMenuBar().getItems()) {
			if (menu.getText().startsWith(text)) {
				return menu;
			}
			for (MenuItem item : menu.getMenu().getItems()) {
				if (item.getText().startsWith(text)) {
					return item;
				}
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Runs the action once on the first visible shell that matches, when it is open.
	 */
	private void answer(Predicate<Shell> which, Consumer<Shell> action) {
		// An anonymous Runnable is used so it can reschedule itself with this. It stops after its
		// first match and otherwise polls without limit.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// Disposed and hidden shells are skipped.
					if (!shell.isDisposed() && shell.isVisible() && which.test(shell)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}
}
