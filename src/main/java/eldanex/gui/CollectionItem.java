package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a context menu before it is built: items with a text, an optional accelerator
 * and an action, and separators. MenuUtils.fill turns them into menu items.
 */
public class CollectionItem
{
	private final List<Entry> entries = new ArrayList<>();

	public void add(String text, Runnable action)
	{
		// Accelerator 0 means the item has none.
		add(text, 0, action);
	}

	public void add(String text, int accelerator, Runnable action)
	{
		entries.add(new Entry(text, accelerator, action));
	}

	public void addSeparator()
	{
		// Null marks a separator, so users of getEntries must test each entry for null.
		entries.add(null);
	}

	/**
	 * The entries in order; a separator is null.
	 */
	List<Entry> getEntries()
	{
		// Returns the live list, not a copy.
		return entries;
	}

	static final class Entry
	{
		final String text;
		final int accelerator;
		final Runnable action;

		Entry(String text, int accelerator, Runnable action)
		{
			this.text = text;
			this.accelerator = accelerator;
			this.action = action;
		}
	}
}
