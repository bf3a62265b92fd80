/*
 * Decides what the embedded What's new browser may load. Every navigation except about:blank is
 * cancelled, and the tutorial close address closes the tutorial panel. Addresses that are not http
 * or https stop there. Web addresses that match the two video patterns load in place, and all
 * other web addresses are handed to the system's default program.
 */
package eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter
{
	final WhatsNewPage whatsNewPage;

	WhatsNewLocationListener(WhatsNewPage whatsNewPage)
	{
		this.whatsNewPage = whatsNewPage;
	}

	public void changing(LocationEvent locationEvent)
	{
		if (!locationEvent.location.equals("about:blank"))
		{
			locationEvent.doit = false;
		}
		if (locationEvent.location.equals("three://tutorial/close"))
		{
			this.whatsNewPage.getTutorialPanel().close(true);
		}
		Logger.debug("Browser: location listener: {0}", new Object[] { locationEvent });
		if ((!locationEvent.location.startsWith("http://")) && (!locationEvent.location.startsWith("https://")))
		{
			return;
		}
		if ((locationEvent.location.contains("youtube")) || (locationEvent.location.contains("vendor.example/videos/")))
		{
			locationEvent.doit = true;
		}
		else
		{
			try
			{
				// If the external program cannot be opened, the failure is logged and the
				// navigation stays cancelled.
				Program.launch(locationEvent.location);
			}
			catch (Exception e)
			{
				Logger.error(e, "Failed to open a link from the What's new page.");
			}
		}
	}
}
