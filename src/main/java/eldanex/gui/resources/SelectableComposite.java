/*
 * Base for clickable panels with a selected state, which holds when either the local selected flag
 * or selectedSupplier reports true. updateBackground picks the themed primary background when
 * selected and the default background otherwise. setBackground pushes that colour to every direct
 * child so the panel changes as a whole. A paint listener draws a smooth border whose sides depend
 * on the selection and on whether the parent is the main pane.
 */
package eldanex.gui.resources;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import eldanex.gui.MainWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridLayoutBuilder;

public abstract class SelectableComposite extends Composite {
	/**
	 * A hand cursor created per instance and reused by subclasses, such as ToolBarButton for its
	 * toolbar.
	 */
	protected final Cursor handCursor = new Cursor(DisplayDpi.getDisplay(), SWT.CURSOR_HAND);
	protected boolean selected;
	protected Supplier<Boolean> selectedSupplier;


	public SelectableComposite(Composite parent, Supplier<Boolean> selectedSupplier, int style) {
		super(parent, style);

		this.selectedSupplier = selectedSupplier;
		this.setLayout(GridLayoutBuilder.createCompact().margins(0, 1, 1, 1).build());
		this.setCursor(handCursor);
		this.addMouseTrackListener(createTrackListener());
		this.addPaintListener(e -> {
			// Recomputed on each paint. The first border flag is selected XOR inside the main
			// pane, so a main-pane panel draws it when unselected and any other panel draws it
			// when selected.
			boolean toolbar = parent == MainWindow.getInstance().getContentArea().getMainPane();
			boolean selected = this.selected || this.selectedSupplier.get();
			DisplayDpi.drawSmoothBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), selected && !toolbar || !selected && toolbar, selected, false, !selected);
		});
	}

	protected MouseTrackAdapter createTrackListener() {
		return new HoverTrackListener(this);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Only direct children are recoloured; deeper descendants change only if their own parent
		// overrides setBackground the same way.
		for (Control c : this.getChildren()) {
			c.setBackground(color);
		}
	}

	public void setSelected(boolean selected) {
		// Setting false still leaves the panel looking selected while selectedSupplier returns
		// true.
		this.selected = selected;
		updateBackground();
	}

	public void updateBackground() {
		if (selected || selectedSupplier.get()) {
			this.setBackground(Theme.getColor("primary-background", DisplayDpi.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
		}
		else {
			this.setBackground(ThemeUtils.defaultBackground());
		}
	}

}
