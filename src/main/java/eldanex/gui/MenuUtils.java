package eldanex.gui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Helpers for building and resetting menus. SWT menu items cannot be hidden: a hidden item is
 * removed (its owner builds it again), and an item that is not available is disabled.
 */
public final class MenuUtils
{
	private MenuUtils()
	{
	}

	public static MenuItem addSeparator(Menu menu)
	{
		return new MenuItem(menu, SWT.SEPARATOR);
	}

	/**
	 * Removes every item of the menu.
	 */
	public static void clear(Menu menu)
	{
		// getItems() returns a new array, so disposing items while iterating is allowed.
		for (MenuItem item : menu.getItems())
		{
			item.dispose();
		}
	}

	/**
	 * Appends the entries as menu items; each item runs its entry's action when chosen.
	 */
	public static void fill(Menu menu, CollectionItem entries)
	{
		for (CollectionItem.Entry entry : entries.getEntries())
		{
			// A null entry stands for a separator.
			if (entry == null)
			{
				addSeparator(menu);
				continue;
			}
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(entry.text);
			// An accelerator of 0 means the entry has no shortcut.
			if (entry.accelerator != 0)
			{
				item.setAccelerator(entry.accelerator);
			}
			item.addListener(SWT.Selection, e -> entry.action.run());
		}
	}

	/**
	 * Removes the given items from the menu.
	 */
	public static void hideItems(Menu menu, MenuItem... items)
	{
		for (MenuItem item : items)
		{
			// Null, already disposed or foreign items are left alone, so passing an item twice is
			// harmless.
			if (item != null && !item.isDisposed() && item.getParent() == menu)
			{
				item.dispose();
			}
		}
	}

	/**
	 * Enables (or disables) every item of the menu except the given ones.
	 */
	public static void setItemsVisible(Menu menu, boolean visible, MenuItem... except)
	{
		// Items are matched by identity, as widgets do not override equals.
		List<MenuItem> skipped = Arrays.asList(except);
		for (MenuItem item : menu.getItems())
		{
			if (!skipped.contains(item))
			{
				// Despite the parameter name, only the enabled state changes; every item stays in
				// the menu.
				item.setEnabled(visible);
			}
		}
	}

	/**
	 * Enables every item again, so that their shortcuts work while the menu is closed.
	 */
	public static void resetItems(Menu menu)
	{
		// No exceptions, so every item is enabled.
		setItemsVisible(menu, true);
	}
}
