/*
 * Builds a clickable panel 36 pixels high that holds a centred toolbar with a single tool item.
 * Clicks on the panel (RunMouseListener) and selection of the item (RunSelectionListener) are both
 * wired to the same runnable. Its supplier always returns false, so only setSelected marks it as
 * selected.
 */
package eldanex.gui.resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TextFactory;

public class ToolBarButton extends SelectableComposite {
	final ToolItem toolItem;

	public ToolBarButton(Composite parent, Image image, String tooltip, Runnable runnable) {
		super(parent, () -> false, SWT.NONE);
		this.setLayoutData(GridDataBuilder.createHinted().grab(true, false).size(-1, 36).build());
		this.addMouseListener(new RunMouseListener(this, runnable));
		ToolBar toolBar = (ToolBar) TextFactory.toolBarFactory.create(this);
		toolBar.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
		toolBar.setCursor(handCursor);
		// The toolbar needs its own hover listener because SWT reports mouse enter and exit per
		// control, and the panel would not see them while the pointer is over the toolbar.
		toolBar.addMouseTrackListener(createTrackListener());

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.addSelectionListener(new RunSelectionListener(this, runnable));
		setImage(image);
		setToolTipText(tooltip);
	}

	public void setImage(Image image) {
		toolItem.setImage(image);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// Set on both the panel and the tool item so the same text appears wherever the pointer
		// rests.
		toolItem.setToolTipText(text);
	}
}
