/*
 * Checks that wrapping a styled string at a given width keeps a bold range on the same words after
 * line breaks are inserted.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;

class StyleRangeApplierTest {

	@Test
	void wrappingKeepsTheStyledPartOnItsText() {
		StyledString note = new StyledString("Note: a b c " + "x".repeat(12));
		StyleRange bold = new StyleRange();
		bold.start = 0;
		bold.length = 5;
		bold.fontStyle = SWT.BOLD;
		StyleRangeApplier.apply(note, bold);

		// Width 10: "Note: a b" fits in 9, adding " c" would make 11, and the twelve x's are cut
		// into 10 and 2.
		StyledString wrapped = StyleRangeApplier.wrap(note, 10, true);

		assertEquals("Note: a b\nc\nxxxxxxxxxx\nxx", wrapped.getString());
		StyleRange range = wrapped.getStyleRanges()[0];
		// The bold range still covers exactly "Note:".
		assertEquals("Note:", wrapped.getString().substring(range.start, range.start + range.length));
		assertEquals(SWT.BOLD, range.fontStyle);
	}
}
