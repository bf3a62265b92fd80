/*
 * GUI tests of the schema analysis page, run against ten documents inserted before each test. The
 * first test opens the page from the tree menu, runs an analysis, and checks the field statistics
 * and the filters built to explore a field. The second saves the analysis documentation as a Word
 * file and reads it back. The third checks the upper bound of the random sampling limit. Both
 * analysis runs wait by pumping the display event loop until a result appears, for at most ten
 * seconds.
 */
package app.analysis.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;
import t3.analysis.model.FieldNode;

class AnalysisPageTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
		List<Document> docs = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			Document doc = new Document("_id", i).append("name", "p" + i);
			// Only ids 0 to 3 get a tag, so 4 of the 10 documents have one; this gives the 40.0 %
			// expected for tag and the counts 6 and 4 of the explore filters.
			if (i < 4) {
				doc.append("tag", "t" + i);
			}
			docs.add(doc);
		}
		connection.getDatabase("shop").getCollection("people").insertMany(docs);
	}

	@Test
	void treeMenuAnalyzesTheCollectionAndOpensDocumentsLackingAField() {
		AppEnvironment.getLicenseManager().setTrial(true);
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "people");
		// Fires the Analyze Schema item's listeners directly, without showing the menu.
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Analyze Schema")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		AnalysisPage page = (AnalysisPage) window.getMainFolder().getSelectedDTab().getTabControl();
		// The selection event is fired by hand because SWT's select does not send one.
		page.analysisOptions.limitCombo.select(0);
		page.analysisOptions.limitCombo.notifyListeners(SWT.Selection, new Event());
		button(page, "Run analysis").notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 10000;
		// Pumps the event loop so the background analysis can post its result; the wait stops
		// after ten seconds whether or not a result has arrived.
		while (page.resultPage.result == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		ResultPage result = page.resultPage;
		assertEquals("Analyzed all 10 documents (array elements omitted)", result.analysisLabel.getText());
		TreeItem root = result.tree.getItem(0);
		assertEquals("people", root.getText(0));
		List<String> fields = new ArrayList<>();
		for (TreeItem item : root.getItems()) {
			fields.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
		}
		// Root children come in the order _id, name, tag, so index 2 of the root node's child list
		// below is the tag field.
		assertEquals(List.of("_id 100.0 % Int32", "name 100.0 % String", "tag 40.0 % String"), fields);

		List<String> filters = new ArrayList<>();
		// The handler records each filter instead of opening a query, so the filters can be run
		// against the collection here.
		page.analysisService.setQueryHandler((request, filter, dock) -> filters.add(filter));
		FieldNode tag = result.result.rootNode.getChildList().get(2);
		TreeMenuAdapter menu = new TreeMenuAdapter(result);
		new ItemSelectionListener(menu, tag).widgetSelected(null);
		// The field listener's filter matches 6 documents (10 minus the 4 tagged ones), and the
		// filter for tag's first type, String, matches the 4 that have it.
		new TypeExploreListener(menu, tag.getTypes().get(0)).widgetSelected(null);
		assertEquals(2, filters.size());
		assertEquals(6, people().countDocuments(Document.parse(filters.get(0))));
		assertEquals(4, people().countDocuments(Document.parse(filters.get(1))));
	}

	@Test
	void documentationIsSavedAsAWordDocument() throws Exception {
		AppEnvironment.getLicenseManager().setTrial(true);
		AnalysisPage page = AnalysisPage.open(connection, "shop", "people");
		page.analysisOptions.limitCombo.select(0);
		page.analysisOptions.limitCombo.notifyListeners(SWT.Selection, new Event());
		button(page, "Run analysis").notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 10000;
		while (page.resultPage.result == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		page.resultPage.result.rootNode.setComment("People of the shop");
		File file = configDir.resolve("people.docx").toFile();
		List<Object> done = new ArrayList<>();
		// The assertion right after the click expects the save to be finished, so the dialog is
		// driven by a timer queued beforehand. The timer takes the dialog helper from the active
		// shell and starts the save.
		display.timerExec(100, () -> {
			DialogHelper dialog = (DialogHelper) display.getActiveShell().getData();
			CompletableFuture<?> future = dialog.saveReport(file);
			// A one-element array lets the lambda reschedule itself every 50 ms until the save
			// future completes.
			Runnable[] poll = new Runnable[1];
			poll[0] = () -> {
				if (future.isDone()) {
					// Records the saved value, or the error if the save failed, so the assertion
					// shows which happened; the dialog is then closed.
					done.add(future.handle((value, error) -> error == null ? value : error).join());
					display.asyncExec(dialog::close);
				} else {
					display.timerExec(50, poll[0]);
				}
			};
			poll[0].run();
		});
		button(page, "Documentation").notifyListeners(SWT.Selection, new Event());

		// The save must complete with the target file, which is then opened as a zip archive, the
		// container format of a docx file.
		assertEquals(List.of(file), done);
		try (ZipFile zip = new ZipFile(file)) {
			String document = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
			// Each text is searched for in the main document XML; 40% matches tag being present in
			// 4 of the 10 documents.
			for (String text : List.of("Analysis Report", "People of the shop", "Table of Contents", "Analysis Settings", "Fields Details",
					"2. Field 'name'", "3.1. Instance of type String", "has a probability of ", "40%")) {
				assertTrue(document.contains(text), text);
			}
			assertTrue(zip.getEntry("word/media/rIdImage1.png") != null);
		}
	}

	private MongoCollection<Document> people() {
		return connection.getDatabase("shop").getCollection("people");
	}

	@Test
	void randomSamplingTakesAtMostAMillionDocuments() {
		AnalysisOptionsPage options = AnalysisPage.open(connection, "shop", "people").analysisOptions;
		// Random is the limit mode of a newly opened page.
		assertEquals("Random", options.limitCombo.getText());
		// 1000000 is accepted as the largest limit, and 1000001 is rejected.
		options.limitText.setText("1000000");
		assertTrue(options.validateInputs());

		options.limitText.setText("1000001");
		// Queued before validation, so that if checking the out-of-range value shows a shell, that
		// shell is closed and validateInputs can return.
		display.asyncExec(() -> display.getActiveShell().close());
		assertFalse(options.validateInputs());
	}
}
