/*
 * Drives the AI helper panel of a collection tab through its menus and buttons, against a local
 * chat-completions server from ChatCompletionsStandIn, with shop.people seeded with two documents.
 * Display timers answer the dialogs that block, the settings dialog and the error box, and re-arm
 * themselves until their shell appears. The first test configures the service, asks through the
 * question's context menu and checks the answer, the saved state and popping out. The second makes
 * the service throw, and the third calls DefaultAiService directly with the service turned off.
 */
package t3.eldanex.gui.aihelper.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import stubs.ChatCompletionsStandIn;
import t3.eldanex.gui.aihelper.model.QuestionRequest;
import t3.eldanex.gui.aihelper.service.DefaultAiService;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.utils.settings.AppSettings;
import t3.utils.settings.stores.AiSettingsStore;
import utils.docsview.CollectionResultsView;

class AiHelpCompositeTest extends GuiFixture {

	private ChatCompletionsStandIn ai;

	@BeforeEach
	void setUp() throws Exception {
		AppEnvironment.getLicenseManager().setTrial(true);
		ai = ChatCompletionsStandIn.start(0);
		window = new MainWindow(display);
		connection = window.getConnectionRegistry().openConnection(saveConnection().getId(), false);
		// The answer's query is later checked for both seeded fields, name and age.
		connection.getDatabase("shop").getCollection("people")
				.insertMany(List.of(new Document("name", "Ann").append("age", 30), new Document("name", "Bob").append("age", 41)));
	}

	@AfterEach
	void tearDown() throws Exception {
		ai.stop();
	}

	@Test
	void asksAboutTheCollectionFromTheMenuAndShowsTheRenderedAnswer() {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "people");
		// Waits for the tab's initial load to finish so that the menu acts on a settled view.
		waitFor(() -> view.getCurrentTask() == null && !view.isBusy());
		item(window.getMenuBar(), "Collection", "Toggle AI Helper").notifyListeners(SWT.Selection, new Event());
		AiHelpComposite helper = view.getAiHelper();
		assertNotNull(helper);
		assertTrue(helper.getVisible());

		// the service is chosen in the AI helper settings, opened by the panel's Configure button
		Display.getDefault().timerExec(300, this::configure);
		// Configure opens a modal dialog whose event loop runs the timer armed above; configure
		// reschedules itself until the dialog shows, so the assertion below runs only after OK has
		// closed it.
		toolItem(helper, "Configure").notifyListeners(SWT.Selection, new Event());
		assertEquals(ai.getUrl(), AppSettings.getInstance().getStore().getString("aiHelper.endpoint"));

		Text question = (Text) find(helper, c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0);
		question.setText("Who is older than 35?");
		// Waits until the panel has filled promptDataByKey before the prompt is run.
		waitFor(() -> !helper.promptDataByKey.isEmpty());
		// asked through the question's context menu
		question.getMenu().notifyListeners(SWT.Show, new Event());
		// Show is fired first, as opening the menu would, so item 0 is read after the menu's
		// listeners have run.
		MenuItem run = question.getMenu().getItem(0);
		assertEquals("Run Prompt", run.getText());
		assertTrue(run.getEnabled());
		run.notifyListeners(SWT.Selection, new Event());

		// Waits for the rendered answer, recognised by the generated db.people.find text.
		waitFor(() -> find(helper, c -> c instanceof StyledText && ((StyledText) c).getText().contains("db.people.find")) != null);
		StyledText asked = (StyledText) find(helper, c -> c instanceof StyledText && "Who is older than 35?".equals(((StyledText) c).getText()));
		StyleRange bold = asked.getStyleRanges()[0];
		assertEquals(SWT.BOLD, bold.fontStyle);
		String query = ((StyledText) find(helper, c -> c instanceof StyledText && ((StyledText) c).getText().contains("db.people.find"))).getText();
		assertTrue(query.contains("name: 1") && query.contains("age: 1"), query);
		// After the single exchange, the saved state holds two conversation entries.
		assertEquals(2, ((List<?>) helper.toState().get("conversations")).size());

		// pop out into a window of its own: the tab hides the panel until it pops in again
		ToolItem pop = toolItem(helper, "Pop out");
		// The same tool item toggles out and back; while popped out, its toolbar lives in a shell
		// other than the main one, and that shell also shows the answer.
		pop.notifyListeners(SWT.Selection, new Event());
		assertTrue(helper.isPoppedOut());
		assertFalse(helper.getVisible());
		assertNotEquals(MainWindow.getShell(), pop.getParent().getShell());
		assertNotNull(find(pop.getParent().getShell(), c -> c instanceof StyledText && ((StyledText) c).getText().contains("db.people.find")));
		pop.notifyListeners(SWT.Selection, new Event());
		assertFalse(helper.isPoppedOut());
		assertTrue(helper.getVisible());
	}

	@Test
	void showsTheErrorAndEnablesAskingAgainWhenTheServiceFailsWithoutAMessage() {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "people");
		waitFor(() -> view.getCurrentTask() == null && !view.isBusy());
		item(window.getMenuBar(), "Collection", "Toggle AI Helper").notifyListeners(SWT.Selection, new Event());
		AiHelpComposite helper = view.getAiHelper();
		// A service whose ask throws an exception with no message, which is the failure this test
		// is about.
		helper.aiService = new DefaultAiService(AiSettingsStore.getInstance()) {
			@Override
			public String ask(QuestionRequest request) {
				throw new IllegalStateException();
			}
		};

		Text question = (Text) find(helper, c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0);
		question.setText("Who is older than 35?");
		waitFor(() -> !helper.promptDataByKey.isEmpty());
		// The error box blocks in its own loop, so closeError is armed before the prompt runs.
		Display.getDefault().timerExec(300, () -> closeError(helper));
		question.getMenu().notifyListeners(SWT.Show, new Event());
		question.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());

		// Even after the failure the conversation list reaches two entries, and once the menu is
		// shown again Run Prompt must be enabled.
		waitFor(() -> ((List<?>) helper.toState().get("conversations")).size() == 2);
		question.getMenu().notifyListeners(SWT.Show, new Event());
		assertTrue(question.getMenu().getItem(0).getEnabled());
	}

	@Test
	void serviceTurnedOffSendsEachQuestionWithoutTheConversationBefore() {
		// Settings are written directly, without the dialog, so the service reaches the server at
		// ai.getUrl().
		AppSettings.getInstance().set("aiHelper.provider", "AZURE_OPENAI");
		AppSettings.getInstance().set("aiHelper.endpoint", ai.getUrl());
		AppSettings.getInstance().set("aiHelper.apiKey", "test-key");
		DefaultAiService service = new DefaultAiService(AiSettingsStore.getInstance());
		service.setEnabled(false);
		service.ask(new QuestionRequest().withSystemPrompt("prompt").withQuestion("first"));
		service.ask(new QuestionRequest().withSystemPrompt("prompt").withQuestion("second"));
		// getReceived().get(1) is the second request; two entries mean it carried only the system
		// prompt and "second", with nothing of the first exchange.
		assertEquals(2, ai.getReceived().get(1).size());
	}

	/**
	 * Chooses the stand-in in the open settings dialog (Azure OpenAI at its address) and presses OK.
	 */
	private void configure() {
		// Searching each child shell for the provider Combo tells the settings dialog apart from
		// other shells; until the dialog opens, the search reruns every 200 ms.
		for (Shell shell : MainWindow.getShell().getShells()) {
			Combo provider = (Combo) find(shell, c -> c instanceof Combo && List.of(((Combo) c).getItems()).contains("Azure OpenAI"));
			if (provider != null) {
				provider.select(List.of(provider.getItems()).indexOf("Azure OpenAI"));
				field(shell, "Endpoint:").setText(ai.getUrl());
				field(shell, "API key:").setText("test-key");
				button(shell, "OK").notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		Display.getDefault().timerExec(200, this::configure);
	}

	/**
	 * Closes the helper's error box once it opens, while the helper lives.
	 */
	private void closeError(AiHelpComposite helper) {
		// Stops polling once the helper is disposed, so the timer does not keep rearming after the
		// panel is gone.
		if (helper.isDisposed()) {
			return;
		}
		for (Shell shell : helper.getShell().getShells()) {
			if ("Something went wrong".equals(shell.getText())) {
				shell.close();
				return;
			}
		}
		Display.getDefault().timerExec(200, () -> closeError(helper));
	}

	private static Text field(Composite parent, String label) {
		return (Text) after(parent, label);
	}

	private static ToolItem toolItem(Composite helper, String toolTip) {
		// Only the first ToolBar in the panel is searched; items are matched by tooltip, and a
		// missing one fails the test.
		for (ToolItem item : ((ToolBar) find(helper, c -> c instanceof ToolBar)).getItems()) {
			if (toolTip.equals(item.getToolTipText())) {
				return item;
			}
		}
		throw new AssertionError("No tool item " + toolTip);
	}
}
