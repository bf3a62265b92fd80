/*
 * Linear undo history with a cursor. Push records a state; undo and redo move the cursor and hand
 * the state now under it to the matching callback. Pushing after an undo discards the redo branch,
 * and an optional size cap drops the oldest entry.
 */
package t3.eldanex.gui.fieldtree;

import java.util.LinkedList;
import java.util.function.Consumer;

public class UndoStack {

	LinkedList history = new LinkedList();
	/**
	 * Position of the current entry; -1 while the history is empty.
	 */
	int index;
	int maxSize;
	Consumer undoAction;
	Consumer redoAction;
	Runnable changeAction;

	public UndoStack(Consumer undoAction, Consumer redoAction, Runnable changeAction) {
		this(undoAction, redoAction, changeAction, -1);
	}

	public UndoStack(Consumer undoAction, Consumer redoAction, Runnable changeAction, int maxSize) {
		this.undoAction = undoAction;
		this.redoAction = redoAction;
		this.changeAction = changeAction;
		this.maxSize = maxSize;
		index = -1;
	}

	public Object current() {
		if (history.isEmpty()) return null;
		return (Object)history.get(index);
	}

	/**
	 * Stops at index 0, so the first pushed state is a base that can't itself be undone.
	 */
	public void undo() {
		if (index > 0) {
			index--;
			undoAction.accept(current());
		}
	}

	public void redo() {
		if (index < history.size() - 1) {
			index++;
			redoAction.accept(current());
		}
	}

	public void push(Object o) {
		if (index < history.size() - 1) {
			history.subList(index + 1, history.size()).clear();
		}
		// A maxSize of 0 or less means no cap. With maxSize 3 and A,B,C at index 2, pushing D
		// removes A and leaves B,C,D at index 2.
		if (maxSize > 0 && history.size() >= maxSize) {
			history.removeFirst();
			index--;
		}
		history.add(o);
		index++;
		// Only push runs changeAction; undo, redo and clear do not.
		changeAction.run();
	}

	public boolean canUndo() {
		return index - 1 >= 0;
	}

	public boolean canRedo() {
		return index + 1 < history.size();
	}

	public void clear() {
		index = -1;
		history.clear();
	}

	public LinkedList getHistory() {
		return history;
	}
}
