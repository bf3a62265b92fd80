package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item that can line its text up with the items that have icons, by taking a blank icon
 * of the same size.
 */
public class ColorMenuItem extends MenuItem {

	private static final int ICON_SIZE = 16;

	public ColorMenuItem(Menu parent, int style) {
		super(parent, style);
	}

	/**
	 * A push item with the text, appended to the menu, that calls the listener when chosen.
	 */
	public static ColorMenuItem create(String text, Menu menu, Listener listener) {
		ColorMenuItem item = new ColorMenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, listener);
		return item;
	}

	/**
	 * Gives an item without an icon a blank one, so that its text starts where the others' do.
	 */
	public void applyIndent() {
		// An item that already has an icon keeps it, so calling this twice makes only one blank
		// icon.
		if (getImage() != null) {
			return;
		}
		ImageData data = new ImageData(ICON_SIZE, ICON_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[ICON_SIZE * ICON_SIZE];
		Image blank = new Image(getDisplay(), data);
		setImage(blank);
		// The blank image belongs to this item and goes when the item is disposed.
		addDisposeListener(e -> blank.dispose());
	}

	public void applyDefaults() {
		applyIndent();
	}

	/**
	 * Left empty because SWT refuses subclasses of MenuItem unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}
}
