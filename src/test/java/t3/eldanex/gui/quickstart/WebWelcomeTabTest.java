/*
 * Opens the main window with the embedded browser setting on and checks the quick-start page shown
 * in the first tab. The page must contain a license link with the expected href, and clicking it
 * must open a dialog whose labels mention the licence. The page loads in the browser, so waitFor
 * pumps SWT events. A timer set before the click reads the labels of shells owned by the main
 * shell and closes them.
 */
package t3.eldanex.gui.quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.MainWindow;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;

class WebWelcomeTabTest {

	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();

	@AfterEach
	void tearDown() {
		// Disposes all dock shells and then drains pending events, so nothing from this test runs
		// during the next one.
		DockManager.disposeAllShells();
		while (display.readAndDispatch()) {
		}
		AppSettings.reset();
	}

	private void waitFor(BooleanSupplier condition) {
		// Waits up to 20 seconds and returns silently on timeout; the assertion that follows
		// reports the failure.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void quickstartPageInTheBrowserShowsTheLicenceOnItsLink() {
		// The config directory is set before reset, so the embeddedBrowser setting is written to
		// this test's temporary directory.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		AppSettings.getInstance().set("embeddedBrowser", "true");
		new MainWindow(display).open();
		Control first = DockManager.findManager(MainWindow.getShell()).getActiveFolder().getDTab(0).getTabControl();
		// The first tab's control must be a CustomColorListener, whose browser field is then
		// driven through script.
		CustomColorListener web = assertInstanceOf(CustomColorListener.class, first);
		// Polls until the page contains the license element.
		waitFor(() -> web.browser.evaluate("return document.getElementById('license') != null;") == Boolean.TRUE);
		assertEquals("three://license/status", web.browser.evaluate("return document.getElementById('license').getAttribute('href');"));

		List<String> shown = new ArrayList<>();
		// Scheduled before the click. After 500 ms it collects labels from shells whose parent is
		// the main shell and then closes them.
		display.timerExec(500, () -> {
			for (Shell s : display.getShells()) {
				if (s.getParent() == MainWindow.getShell()) {
					collectLabels(s, shown);
					s.close();
				}
			}
		});
		web.browser.execute("document.getElementById('license').click();");
		waitFor(() -> !shown.isEmpty());
		// On failure the message lists every label collected.
		assertTrue(shown.stream().anyMatch(t -> t.contains("licence")), shown.toString());
	}

	/**
	 * Walks the widget tree depth first and adds only Label texts; nested composites are searched
	 * and other controls ignored.
	 */
	private static void collectLabels(Composite parent, List<String> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				texts.add(((Label) child).getText());
			} else if (child instanceof Composite) {
				collectLabels((Composite) child, texts);
			}
		}
	}
}
