package t3.eldanex.gui.aihelper.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import stubs.ChatCompletionsStandIn;
import stubs.MongoStandIn;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;
import utils.docsview.CollectionResultsView;

class AiHelpCompositeTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private ChatCompletionsStandIn ai;
	private MainWindow window;
	private ServerConnection connection;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		AppEnvironment.getLicenseManager().setTrial(true);
		server = MongoStandIn.start(0);
		ai = ChatCompletionsStandIn.start(0);
		AppSettings.getInstance().set("aiHelper.provider", "AZURE_OPENAI");
		AppSettings.getInstance().set("aiHelper.endpoint", ai.getUrl());
		AppSettings.getInstance().set("aiHelper.apiKey", "test-key");
		window = new MainWindow(Display.getDefault());
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(config);
		connection = window.getConnectionRegistry().openConnection(config.getId(), false);
		connection.getDatabase("shop").getCollection("people")
				.insertMany(List.of(new Document("name", "Ann").append("age", 30), new Document("name", "Bob").append("age", 41)));
	}

	@AfterEach
	void tearDown() throws Exception {
		window.getMainFolder().dispose();
		MainWindow.getShell().dispose();
		server.shutdownNow();
		ai.stop();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void asksAboutTheCollectionFromTheMenuAndShowsTheRenderedAnswer() {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "people");
		waitFor(() -> view.getCurrentTask() == null && !view.isBusy());
		item(window.getMenuBar(), "Collection", "Toggle AI Helper").notifyListeners(SWT.Selection, new Event());
		AiHelpComposite helper = view.getAiHelper();
		assertNotNull(helper);
		assertTrue(helper.getVisible());

		((Text) find(helper, c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0)).setText("Who is older than 35?");
		Button ask = (Button) find(helper, c -> c instanceof Button && "Ask".equals(((Button) c).getText()));
		waitFor(() -> !helper.promptDataByKey.isEmpty() && ask.isEnabled());
		ask.notifyListeners(SWT.Selection, new Event());

		waitFor(() -> find(helper, c -> c instanceof StyledText && ((StyledText) c).getText().contains("db.people.find")) != null);
		StyledText question = (StyledText) find(helper, c -> c instanceof StyledText && "Who is older than 35?".equals(((StyledText) c).getText()));
		StyleRange bold = question.getStyleRanges()[0];
		assertEquals(SWT.BOLD, bold.fontStyle);
		String query = ((StyledText) find(helper, c -> c instanceof StyledText && ((StyledText) c).getText().contains("db.people.find"))).getText();
		assertTrue(query.contains("name: 1") && query.contains("age: 1"), query);
		assertEquals(2, helper.toState().get("conversations") instanceof List ? ((List<?>) helper.toState().get("conversations")).size() : 0);
	}

	private static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	private static Control find(Composite parent, Predicate<Control> test) {
		for (Control child : parent.getChildren()) {
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static MenuItem item(Menu bar, String menu, String item) {
		for (MenuItem top : bar.getItems()) {
			if (top.getText().replace("&", "").equals(menu)) {
				for (MenuItem sub : top.getMenu().getItems()) {
					if (sub.getText().replace("&", "").startsWith(item)) {
						return sub;
					}
				}
			}
		}
		throw new AssertionError("No menu item " + menu + " > " + item);
	}
}
