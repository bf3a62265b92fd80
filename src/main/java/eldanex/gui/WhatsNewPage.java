package eldanex.gui;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;

import app.utils.BrowserFactory;
import app.utils.NamedThread;
import t3.utils.online.updates.UpdateManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.DisplayDpi;

/**
 * The What's New tab (Help > What's New): the changelog of the update feed in the embedded browser, with a link
 * that closes the tab.
 */
public class WhatsNewPage extends TabContent
{
	static final String TITLE = "What's New";

	final Browser browser;

	private WhatsNewPage(TabFolder folder)
	{
		super(folder, SWT.NONE);
		setLayout(new FillLayout());
		browser = BrowserFactory.create(this);
		// Suppresses the browser's own context menu on this page.
		browser.addMenuDetectListener(event -> event.doit = false);
		browser.addLocationListener(new WhatsNewLocationListener(this));
		// Shown at once; the download below replaces it when it finishes.
		showChangelog("Loading...");
		// The changelog downloads off the UI thread so the tab opens without waiting for the
		// network.
		new NamedThread(() -> {
			String changelog = new UpdateManager().downloadChangelog();
			DisplayDpi.runInUiThread(() -> {
				// The tab may have been closed while the download ran, and a disposed browser must
				// not be touched.
				if (!browser.isDisposed())
				{
					showChangelog(changelog.isBlank() ? "The list of changes could not be loaded." : changelog);
				}
			});
		}, "What's New").start();
	}

	/**
	 * Opens the What's New tab in the folder, or selects it when it is open.
	 */
	public static void open(TabFolder folder)
	{
		// Searched across all tabs of the main window, so a second open selects the existing page
		// even when it sits in another folder.
		DockTabItem item = MainWindow.getInstance().findTab(tab -> tab.getTabControl() instanceof WhatsNewPage);
		if (item == null)
		{
			item = folder.getOwner().createTabItem(folder, false);
			item.setShowClose(true);
			item.setControl(new WhatsNewPage(folder));
			item.setText(TITLE);
		}
		item.select();
		MainWindow.getInstance().activate(item.getTabFolder().getOwner());
	}

	private void showChangelog(String changelog)
	{
		// Escaped so the changelog text shows literally inside the pre block.
		browser.setText("<html><body><h2>" + TITLE + "</h2><pre>" + StringEscapeUtils.escapeHtml4(changelog)
				+ "</pre><p><a id=\"close\" href=\"three://tutorial/close\">Close</a></p></body></html>");
	}

	/**
	 * The panel the page is shown in, which its close link closes.
	 */
	WhatsNewPage getTutorialPanel()
	{
		return this;
	}

	boolean close(boolean force)
	{
		getTabItem().dispose();
		return true;
	}
}
