/*
 * Pins down UndoStack: the restore callback receives the entry being returned to, undo cannot go
 * past the first entry, a push after undo drops the redo tail, and a size limit drops the oldest
 * entry.
 */
package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UndoStackTest {

	final List<Object> restored = new ArrayList<>();

	@Test
	void undoStopsAtTheBaseAndPushDropsTheRedoTail() {
		UndoStack stack = new UndoStack(restored::add, restored::add, () -> {});
		stack.push("A");
		stack.undo();
		// With only "A" there is nothing older, so undo restores nothing.
		assertEquals(List.of(), restored);
		stack.push("B");
		stack.push("C");
		stack.undo();
		stack.undo();
		// Undoing from "C" restores "B", then "A".
		assertEquals(List.of("B", "A"), restored);
		stack.push("D");
		assertFalse(stack.canRedo());
		// The stack stood at "A" with "B" and "C" ahead of it, and pushing "D" discards both.
		assertEquals(List.of("A", "D"), stack.getHistory());
	}

	@Test
	void fullStackDropsTheOldestEntry() {
		// With a limit of 3, the fourth push drops "A".
		UndoStack stack = new UndoStack(restored::add, restored::add, () -> {}, 3);
		for (String entry : List.of("A", "B", "C", "D")) {
			stack.push(entry);
		}
		assertEquals(List.of("B", "C", "D"), stack.getHistory());
		assertEquals("D", stack.current());
	}
}
