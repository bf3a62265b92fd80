package eldanex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.BucketHolder;

/**
 * The open tabs that follow changes of the GridFS buckets (added, dropped or renamed).
 */
public class BucketListeners
{
	/**
	 * Copy-on-write, so adding or removing a listener while the list is walked does not fail. Each
	 * change copies the list.
	 */
	private final List<BucketHolder> listeners = new CopyOnWriteArrayList<>();

	public void addListener(BucketHolder listener)
	{
		listeners.add(listener);
	}

	public void removeListener(BucketHolder listener)
	{
		listeners.remove(listener);
	}
}
