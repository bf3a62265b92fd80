/*
 * Drives the Change/Merge source wizard from the field tree window of shop.orders and checks the
 * field tree's top-level fields after the wizard finishes. runWizard seeds both collections and
 * arms polling watchers that react to shells as they appear: the field tree, then the wizard and
 * the rescanned tree. It then fires Collection > Field Tree and pumps events for up to twenty
 * seconds until the new fields have been read. The helpers find visible controls recursively and
 * fire selection events directly on buttons and lists.
 */
package t3.eldanex.gui.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;

class SourceWizardTest extends GuiFixture
{
	@Test
	void wizardChangesTheFieldTreeToAnotherCollection()
	{
		// Change path: the change option is already chosen, so the steps go straight to Next, pick
		// "customers" and finish; the rescanned window's title must end with "customers".
		List<String> after = runWizard(wizard -> {
			// Change source is preset
			press(wizard, "Next");
			select(find(wizard, org.eclipse.swt.widgets.List.class), "customers");
			press(wizard, "Finish");
		}, "customers");
		// These are the fields of the one seeded customers document.
		assertEquals(List.of("_id", "name", "city"), after);
	}

	@Test
	void wizardMergesAnotherCollectionIntoTheFieldTree()
	{
		List<String> after = runWizard(wizard -> {
			// Merge path: item 2 of the field list is "customer", the field joined on "_id" of
			// customers.
			press(wizard, "Merge another collection");
			press(wizard, "Next");
			Tree fields = find(wizard, Tree.class);
			fields.setSelection(fields.getItem(2));
			Event event = new Event();
			// The event carries the item, as a real click would, so listeners that read event.item
			// get it.
			event.item = fields.getItem(2);
			fields.notifyListeners(SWT.Selection, event);
			press(wizard, "Next");
			select(find(wizard, org.eclipse.swt.widgets.List.class), "customers");
			press(wizard, "Next");
			select(find(wizard, org.eclipse.swt.widgets.List.class), "_id");
			press(wizard, "Finish");
		}, "orders + customers");
		// The joined field is renamed with its merge partner, and a "customers" entry is added
		// after it.
		assertEquals(List.of("_id", "item", "customer (merged with customers._id)", "customers"), after);
	}

	/**
	 * Opens the field tree of shop.orders from the Collection menu, runs the wizard from its Change/Merge source...
	 * button and returns the fields of the field tree once it has scanned the new source.
	 */
	private List<String> runWizard(java.util.function.Consumer<Shell> steps, String newSource)
	{
		openWindow(true);
		// The orders document gets an "_id" from the driver, which is why the fields before the
		// change are "_id", "item", "customer".
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("customer", 1));
		connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 1).append("name", "Ann").append("city", "Oslo"));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");

		List<String> before = new ArrayList<>();
		List<String> after = new ArrayList<>();
		// Matches the field tree window only once its tree has items, so its first scan is done
		// before the other watchers are armed.
		when(shell -> shell.getText().startsWith("Field tree") && !fields(shell).isEmpty(), fieldTree -> {
			before.addAll(fields(fieldTree));
			when(shell -> "Change/Merge source".equals(shell.getText()), steps);
			// The rescanned window must carry the new source at the end of its title and have
			// fields; closing it after reading fills "after" and ends the wait loop below.
			when(shell -> shell.getText().endsWith(newSource) && !fields(shell).isEmpty(), changed -> {
				after.addAll(fields(changed));
				changed.close();
			});
			// Pressed only after both watchers are armed, so they are already polling when the
			// wizard opens.
			press(fieldTree, "Change/Merge source...");
		});
		item(window.getMenuBar(), "Collection", "Field Tree").notifyListeners(SWT.Selection, new Event());
		long deadline = System.currentTimeMillis() + 20000;
		// On timeout "after" stays empty and the caller's assertion fails.
		while (after.isEmpty() && System.currentTimeMillis() < deadline)
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		// Checks the fields before the change, so both tests also check the starting tree.
		assertEquals(List.of("_id", "item", "customer"), before);
		return after;
	}

	private static void select(org.eclipse.swt.widgets.List list, String item)
	{
		// Setting the selection in code sends no event, so Selection is fired by hand.
		list.setSelection(list.indexOf(item));
		list.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the action on the first shell that matches, checking every 50 ms.
	 */
	private void when(Function<Shell, Boolean> condition, java.util.function.Consumer<Shell> action)
	{
		// Checks every 50 ms and re-arms itself until a shell matches; there is no limit, so it
		// keeps polling for as long as the display runs.
		display.timerExec(50, () -> {
			for (Shell shell : display.getShells())
			{
				// isDisposed is tested first because calling isVisible on a disposed shell throws.
				if (!shell.isDisposed() && shell.isVisible() && condition.apply(shell))
				{
					action.accept(shell);
					return;
				}
			}
			when(condition, action);
		});
	}

	private static List<String> fields(Shell shell)
	{
		List<String> names = new ArrayList<>();
		// Only the first visible tree and only its top-level items are read; with no tree the list
		// is empty.
		Tree tree = find(shell, Tree.class);
		if (tree != null)
		{
			for (TreeItem item : tree.getItems())
			{
				names.add(item.getText());
			}
		}
		return names;
	}

	private static void press(Composite parent, String text)
	{
		for (Button button : all(parent, Button.class))
		{
			// Mnemonic "&" signs are dropped and the text is matched as a prefix, so "Next" also
			// matches a longer label; the first match in tree order wins.
			if (button.getText().replace("&", "").startsWith(text))
			{
				// Radio buttons are selected before the event; every other button, check boxes
				// included, gets its selection set to false.
				button.setSelection((button.getStyle() & SWT.RADIO) != 0);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// A missing button fails the test at once instead of leaving the wizard waiting.
		throw new AssertionError("No button " + text);
	}

	private static <T extends Control> T find(Composite parent, Class<T> type)
	{
		List<T> found = all(parent, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Walks the tree depth first in child order; invisible controls are left out but invisible
	 * composites are still searched.
	 */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child) && child.isVisible())
			{
				found.add(type.cast(child));
			}
			if (child instanceof Composite)
			{
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}
}
