package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocumentField;
import t3.utils.gui.ColorMenuItem;

class ContextMenuShownListener extends MenuAdapter {
	final ColorMenuItem firstMenuItem;
	final ColorMenuItem secondMenuItem;
	final ColorMenuItem thirdMenuItem;
	final ExtractorView extractorView;

	ContextMenuShownListener(ExtractorView extractorView, ColorMenuItem firstMenuItem, ColorMenuItem secondMenuItem, ColorMenuItem thirdMenuItem) {
		this.extractorView = extractorView;
		this.firstMenuItem = firstMenuItem;
		this.secondMenuItem = secondMenuItem;
		this.thirdMenuItem = thirdMenuItem;
	}

	@Override public void menuShown(MenuEvent e) {
		IStructuredSelection sel = extractorView.fieldTreeViewer.getStructuredSelection();
		// getFirstElement is null for an empty selection. It is read only in the last branch,
		// where the selection is non-empty, and the cast throws for an element that is not a
		// DocumentField.
		DocumentField firstSel = (DocumentField)sel.getFirstElement();

		if (sel.isEmpty()) { // if nothing is selected
			firstMenuItem.setEnabled(true); // add array menu item is enabled
			secondMenuItem.setEnabled(false); // rename and delete are disabled
			thirdMenuItem.setEnabled(false);
		}
		else if (extractorView.editingArrayName) { // if the new array text box is open, disable all context menu items
			firstMenuItem.setEnabled(false);
			secondMenuItem.setEnabled(false);
			thirdMenuItem.setEnabled(false);
		}
		else { // if an array is selected
			firstMenuItem.setEnabled(true);
			// Only the first selected element decides whether rename and delete are enabled.
			boolean isTempArray = extractorView.tempArrayPaths.contains(firstSel.getFullPath());
			secondMenuItem.setEnabled(isTempArray); // if it is a temp array, user can rename it
			thirdMenuItem.setEnabled(isTempArray); // if it is a temp array, user can delete it
		}
	}
}
