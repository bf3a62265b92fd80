/*
 * Checks that a tabbed sections widget selects its first section and switches to the section
 * holding a given control. It also checks that DisplayDpi.findTabItem finds the tab item showing a
 * control.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class TabbedSectionsTest {

	@Test
	void sectionsShowTheFirstTabAndSwitchToTheOneHoldingAControl() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TabbedSections sections = new TabbedSections(shell, true);
			Label options = new Label(sections, SWT.NONE);
			Label storage = new Label(sections, SWT.NONE);
			sections.addSection("Options", options);
			sections.addSection("Storage", storage);
			// The first section added is selected without any further call.
			assertEquals(options, sections.getSelection().getControl());

			sections.showSection(storage);
			assertEquals(storage, sections.getSelection().getControl());
			// findTabItem returns the second tab item for storage, the control that item shows.
			assertEquals(sections.getItem(1), DisplayDpi.findTabItem(storage));
		} finally {
			shell.dispose();
		}
	}
}
