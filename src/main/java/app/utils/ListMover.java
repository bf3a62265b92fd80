package app.utils;

import java.util.List;

/**
 * Moves a block of list entries one place up or down, past the entry next to the block.
 */
public final class ListMover {

	private ListMover() {
	}

	/**
	 * Moves the entries of moved (all in list) one place up, keeping their order; nothing moves when
	 * the block already starts the list. The anchor is the entry the user acted on and must be one of them.
	 */
	public static <T> void moveUp(List<T> list, List<T> moved, T anchor) {
		if (!list.contains(anchor)) {
			return;
		}
		int first = moved.stream().mapToInt(list::indexOf).filter(i -> i >= 0).min().orElse(-1);
		if (first <= 0) {
			return;
		}
		T before = list.get(first - 1);
		list.remove(first - 1);
		int last = moved.stream().mapToInt(list::indexOf).max().orElse(first - 1);
		list.add(last + 1, before);
	}

	/**
	 * Moves the entries of moved one place down, keeping their order; nothing moves when the block
	 * already ends the list.
	 */
	public static <T> void moveDown(List<T> list, List<T> moved, T anchor) {
		if (!list.contains(anchor)) {
			return;
		}
		int last = moved.stream().mapToInt(list::indexOf).max().orElse(-1);
		if (last < 0 || last >= list.size() - 1) {
			return;
		}
		T after = list.remove(last + 1);
		int first = moved.stream().mapToInt(list::indexOf).filter(i -> i >= 0).min().orElse(last + 1);
		list.add(first, after);
	}
}
