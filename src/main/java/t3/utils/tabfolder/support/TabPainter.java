/*
 * Paints connection colours onto a tab folder. Each tab with valid content and a colour gets a
 * thin coloured bar along its top. If the selected tab has a colour, lines in that colour outline
 * the tab and the folder. The colour comes from the item itself first, then from coloured content,
 * then from the connection's palette for the tab's database. The class also turns a weight source
 * into widths with one extra entry.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.ColorImages;
import t3.utils.widgets.ColoredContent;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.WeightSource;

public class TabPainter {

	public static void paint(TabFolder tabFolder, PaintEvent e) {
		Color selectedColor = null;
		DockTabItem selectedTab = tabFolder.getSelectedDTab();

		// With the tab-colouring feature off, nothing is painted.
		if(!AppEnvironment.hasFeature(AppFeature.TAB_COLORING))
			return;

		for(final DockTabItem item : tabFolder.getItems()) {
			if(!DisplayDpi.isInvalid(item.getTabControl())) {
				final Color tabColor = getTabColor(item);
				if(tabColor != null) {
					paintTabColor(e, item, tabColor);
					if(selectedTab == item)
						selectedColor = tabColor;
				}
			}
		}

		if(selectedColor != null)
			drawTabBorder(tabFolder, e, selectedColor, selectedTab);
	}

	private static void paintTabColor(PaintEvent e, DockTabItem item, final Color tabColor) {
		Rectangle bounds = item.getBounds();
		if(bounds.width > 0) {
			// The bar is the tab width minus one, starting one pixel in; a non-positive result is
			// replaced by 1, so the bar image always has a width.
			int unscaledWidth = DisplayDpi.scale(bounds.width - 1);
			final Image image = ColorImages.createBar(tabColor, unscaledWidth > 0 ? unscaledWidth : 1, 3);
			e.gc.drawImage(image, bounds.x + 1, bounds.y);
		}
	}

	@Nullable
	private static Color getTabColor(DockTabItem item) {
		Color itemColor = null;
		// An explicit item colour takes precedence over any colour derived from the content.
		if(item.getColor() != null)
			return item.getColor();
		final TabContent tabControl = item.getTabControl();
		if(tabControl instanceof ColoredContent)
			itemColor = ((ColoredContent)tabControl).getColor();
		if(itemColor == null && tabControl instanceof AbstractConnectionTab) {
			AbstractConnectionTab connectionTab = (AbstractConnectionTab)tabControl;
			final ServerConnection connection = connectionTab.getConnection();
			if(connection != null)
				itemColor = connection.getPalette().colorFor(connectionTab.getDatabaseName());
		}
		return itemColor;
	}

	private static void drawTabBorder(TabFolder folder, PaintEvent e, Color color, DockTabItem item) {
		e.gc.setBackground(color);
		e.gc.setForeground(color);

		Rectangle cBounds = folder.getBounds();
		Rectangle ibounds = item.getBounds();

		final int selectedBottom = ibounds.height;
		final int selTabIndex = folder.indexOf(item);
		// The line left of the tab, along its bottom, is drawn only when the tab is not the first
		// one.
		if(selTabIndex <= 0)
			;
		else
			e.gc.drawLine(0, selectedBottom - 1, ibounds.x, selectedBottom - 1);

		e.gc.drawLine(ibounds.x, 0, ibounds.x, selectedBottom - (selTabIndex == 0 ? 0 : 1));
		e.gc.drawLine(ibounds.x + ibounds.width, 0, ibounds.x + ibounds.width, selectedBottom - 1);
		e.gc.drawLine(ibounds.x + ibounds.width, selectedBottom - 1, cBounds.width, selectedBottom - 1);
		// The outer lines are moved in by one pixel times the display scale factor, so the right
		// and bottom edges stay inside the folder; at a factor of 2 they sit 2 pixels in.
		final int oneSize = (int)Math.round(1.0 * DisplayDpi.getScaleFactor());
		e.gc.drawLine(0, ibounds.height, 0, cBounds.height);
		e.gc.drawLine(cBounds.width - oneSize, ibounds.height, cBounds.width - oneSize, cBounds.height);
		e.gc.drawLine(0, cBounds.height - oneSize, cBounds.width - oneSize, cBounds.height - oneSize);
	}

	public static int[] computeWidths(WeightSource source) {
		int[] w = source.getWeights();

		int weights2[] = null;
		weights2 = new int[w.length + 1];

		int sum;
		// Example: weights {2, 4, 5} give {2, 4, 5, 3}, the last entry being the integer average
		// 11 / 3; an empty array gives {1}.
		if(w.length < 1)
			weights2[0] = 1;
		else {
			sum = 0;
			int i = 0;
			for(; i < w.length; i++) {
				weights2[i] = w[i];
				sum += w[i];
			}
			// use the average weight for the last one
			weights2[i] = (sum / w.length);
		}
		return weights2;
	}

}
