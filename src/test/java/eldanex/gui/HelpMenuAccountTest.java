/*
 * Drives the Help menu of a real MainWindow through three flows. The first signs in through the
 * authorize-and-loopback flow served by SignInStandIn, then signs out. The second accepts a
 * shared-folder invitation, then renames and deletes that folder in My Resources. The third opens
 * the What's New tab from a changelog served by UpdateFeedStandIn. Each test points an app.*
 * system property at its local server, and in a finally block clears that property and stops the
 * server. After each test the account is signed out, the dock shells are disposed and pending UI
 * events are run.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import eldanex.gui.resources.MyResourcesPane;
import stubs.SignInStandIn;
import stubs.UpdateFeedStandIn;
import t3.common.account.AccountManager;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;

class HelpMenuAccountTest extends GuiFixture
{
	@AfterEach
	void tearDown()
	{
		AccountManager.INSTANCE.signOut();
		DockManager.disposeAllShells();
		while (display.readAndDispatch())
		{
		}
	}

	private static MenuItem helpItem(Menu help, String text)
	{
		// SWT.Show is fired first so any show listener can update the items, whose enabled state
		// the tests then read.
		help.notifyListeners(SWT.Show, new Event());
		return item(MainWindow.getShell().getMenuBar(), "Help", text);
	}

	private static Menu helpMenu()
	{
		return item(MainWindow.getShell().getMenuBar(), "Help", null).getMenu();
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses, and throws
	 * NoSuchFieldException when the name is missing.
	 */
	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String get(String url) throws Exception
	{
		// Redirects are followed and an Origin header is sent, and only the response body is
		// returned.
		return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
				.send(HttpRequest.newBuilder(URI.create(url)).header("Origin", "http://localhost").build(), BodyHandlers.ofString()).body();
	}

	private void signIn(SignInStandIn standIn, Menu help) throws Exception
	{
		helpItem(help, "Sign In").notifyListeners(SWT.Selection, new Event());

		// The browser's part: the sign-in service's authorize step, then its page calls the loopback.
		Object flow = field(AccountManager.INSTANCE, "flow");
		// The PKCE challenge and redirect URI are read from the private flow object, so the
		// authorize request carries the same values the app will check.
		String challenge = ((t3.common.login.PkceCodes) field(flow, "pkce")).getChallenge();
		String page = get(standIn.getUrl() + "/authorize?response_type=code&code_challenge_method=S256&code_challenge=" + challenge
				+ "&redirect_uri=" + URLEncoder.encode((String) field(flow, "redirectUri"), StandardCharsets.UTF_8));
		// The returned page calls the loopback with fetch('...'). The first quoted argument is
		// taken as the callback URL, and if it is not found the whole page becomes the failure
		// message.
		Matcher callback = Pattern.compile("fetch\\('([^']+)'").matcher(page);
		assertTrue(callback.find(), page);
		get(callback.group(1));
		// The details are set only after the callback is handled, so events are pumped until they
		// appear, for at most 30 seconds.
		waitFor(() -> AccountManager.INSTANCE.getAccountDetails() != null);
	}

	@Test
	void signInThroughTheBrowserFlowAndSignOutFromTheHelpMenu() throws Exception
	{
		SignInStandIn standIn = SignInStandIn.start(0);
		System.setProperty("app.login.url", standIn.getUrl());
		try
		{
			new MainWindow(display).open();
			Menu help = helpMenu();
			// Before sign-in Sign Out is disabled. After sign-in the states flip, and signing out
			// clears the details at once.
			assertFalse(helpItem(help, "Sign Out").getEnabled());
			signIn(standIn, help);
			assertEquals(SignInStandIn.EMAIL, AccountManager.INSTANCE.getAccountDetails().getEmail());

			MenuItem signOut = helpItem(help, "Sign Out");
			assertTrue(signOut.getEnabled());
			assertFalse(helpItem(help, "Sign In").getEnabled());
			signOut.notifyListeners(SWT.Selection, new Event());
			assertNull(AccountManager.INSTANCE.getAccountDetails());
		}
		finally
		{
			System.clearProperty("app.login.url");
			standIn.stop();
		}
	}

	@Test
	void signedInAccountAcceptsAFolderInvitationThenRenamesAndDeletesTheFolderInMyResources() throws Exception
	{
		SignInStandIn standIn = SignInStandIn.start(0);
		System.setProperty("app.login.url", standIn.getUrl());
		// Both are set before the window opens. GuiFixture's teardown turns the trial licence off
		// again.
		System.setProperty("app.flag.TEAM_SHARING", "true");
		AppEnvironment.getLicenseManager().setTrial(true);
		try
		{
			new MainWindow(display).open();
			signIn(standIn, helpMenu());
			// The invitation is posted straight to the server's /sharing/invite endpoint, and its
			// response is not checked.
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(standIn.getUrl() + "/sharing/invite")).POST(BodyPublishers.ofString(
					"{\"from\":\"admin@example.org\",\"to\":\"" + SignInStandIn.EMAIL + "\",\"folder\":\"Team\",\"role\":\"ADMIN\"}")).build(),
					BodyHandlers.ofString());
			MyResourcesPane pane = MainWindow.getInstance().getResourcesPane();
			pane.refresh();
			Tree tree = controls(pane, Tree.class).get(0);
			// Until it is accepted, the invited node's label includes the sender, and after the
			// refresh it is just Team.
			resourceMenu(tree, "Team (from admin@example.org)", "Accept invite");
			pane.refresh();

			// The rename and delete items block on a dialog, so the answer is scheduled 500 ms
			// ahead to run inside it. A null text presses OK without typing anything.
			display.timerExec(500, () -> answerDialog("Team A"));
			resourceMenu(tree, "Team", "&Rename shared folder");
			pane.refresh();
			display.timerExec(500, () -> answerDialog(null));
			resourceMenu(tree, "Team A", "&Delete folder for everyone");
			// The pane is refreshed on every poll until only two top nodes remain, and the second
			// of them must be My Queries.
			waitFor(() -> {
				pane.refresh();
				return tree.getItemCount() == 2;
			});
			assertEquals("My Queries", tree.getItem(1).getText());
		}
		finally
		{
			System.clearProperty("app.login.url");
			System.clearProperty("app.flag.TEAM_SHARING");
			standIn.stop();
		}
	}

	/**
	 * Selects the top node of the My Resources tree with the label and runs the item of its context menu.
	 */
	private static void resourceMenu(Tree tree, String node, String item)
	{
		// Only top nodes are searched and both texts must match exactly. SWT.Show is sent to the
		// tree's menu first so its items fit the new selection.
		for (TreeItem top : tree.getItems())
		{
			if (top.getText().equals(node))
			{
				tree.setSelection(top);
				tree.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem menuItem : tree.getMenu().getItems())
				{
					if (menuItem.getText().equals(item))
					{
						menuItem.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("No node " + node + " with item " + item);
	}

	/**
	 * Types the text, if any, into the open dialog and presses its OK button.
	 */
	private void answerDialog(String text)
	{
		// This runs from a timer while the dialog is open, so the active shell is that dialog, and
		// the first Text control below it takes the text.
		Shell dialog = display.getActiveShell();
		if (text != null)
		{
			controls(dialog, Text.class).get(0).setText(text);
		}
		button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void whatsNewShowsTheChangelogOfTheFeedAndClosesOnItsLink(@TempDir Path feedDir) throws Exception
	{
		// The line ends in a tag so the check can see it shown escaped as &lt;b&gt; rather than as
		// markup.
		Files.writeString(feedDir.resolve("changelog.txt"), "Faster start <b>\n");
		UpdateFeedStandIn feed = UpdateFeedStandIn.start(feedDir, 0);
		System.setProperty("app.changelogUrl", feed.getUrl("changelog.txt"));
		try
		{
			new MainWindow(display).open();
			helpItem(helpMenu(), "What's New").notifyListeners(SWT.Selection, new Event());
			// The tab is found by its control being a WhatsNewPage, and its title must be
			// WhatsNewPage.TITLE.
			DockTabItem item = MainWindow.getInstance().findTab(tab -> tab.getTabControl() instanceof WhatsNewPage);
			assertEquals(WhatsNewPage.TITLE, item.getText());
			WhatsNewPage page = (WhatsNewPage) item.getTabControl();
			// The changelog reaches the browser later, so the test waits for its text before
			// checking the escaping.
			waitFor(() -> page.browser.getText().contains("Faster start"));
			assertTrue(page.browser.getText().contains("Faster start &lt;b&gt;"), page.browser.getText());

			// Clicking the page element with id close is scripted 300 ms ahead, and the tab's
			// disposal is then waited for.
			display.timerExec(300, () -> page.browser.execute("document.getElementById('close').click();"));
			waitFor(item::isDisposed);
			assertTrue(item.isDisposed());
		}
		finally
		{
			System.clearProperty("app.changelogUrl");
			feed.stop();
		}
	}
}
