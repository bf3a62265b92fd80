/*
 * One long test of the SQL query tab, opened from the first menu with database "shop" selected. It
 * runs the statement under the caret and checks the rows, the collection name, the history and the
 * keyword colour in the generated code view. It then checks the explain view with and without an
 * index on "age". All steps share one tab, so the index must exist for the first explain and be
 * dropped before the second.
 */
package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eldanex.gui.GuiFixture;
import app.utils.AppEnvironment;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.editor.json.JsonEditor;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.tabfolder.support.DockTabItem;
import utils.docsview.AbstractDocumentResultsView;

class SqlQueryTabTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		AppEnvironment.getLicenseManager().setTrial(true);
	}

	@Test
	void fileMenuOpensTheSqlTabThatRunsTheStatementAtTheCursor() {
		openWindow(false);
		// Of these four people, only Ann (31) and Dee (52) are over 18 and not named Cid.
		connection.getDatabase("shop").getCollection("people").insertMany(List.of(
				new Document("name", "Ann").append("age", 31), new Document("name", "Bob").append("age", 17),
				new Document("name", "Cid").append("age", 45), new Document("name", "Dee").append("age", 52)));
		// Refreshes after the inserts so that the tree can select the new "shop" database.
		window.refreshAll();
		window.getSidePanel().getTreeController().select(connection, "shop", null);

		for (MenuItem item : window.getMenuBar().getItem(0).getMenu().getItems()) {
			if (item.getText().startsWith("Open &SQL Query")) {
				item.notifyListeners(SWT.Selection, null);
			}
		}
		DockTabItem item = window.findTab(t -> t.getTabControl() instanceof SqlQueryTab);
		assertNotNull(item);
		SqlQueryTab tab = (SqlQueryTab) item.getTabControl();
		assertEquals("shop", tab.getDatabaseName());

		StyledText editor = findEditor(tab);
		// The first statement names another collection; the caret is placed inside the second so
		// only that one should run.
		editor.setText("select * from other;\nselect name, age from people where age > 18 and name <> 'Cid'"
				+ " order by age desc limit 2;\n");
		editor.setCaretOffset(editor.getText().indexOf("people"));
		for (ToolItem tool : tab.toolBar.getItems()) {
			if ("Run statement".equals(tool.getText())) {
				tool.notifyListeners(SWT.Selection, null);
			}
		}

		AbstractDocumentResultsView results = tab.getActiveResults();
		// Waits until results exist and the view has stopped loading.
		waitFor(() -> results.getResults() != null && !results.isBusy());
		// Sorted by age descending and limited to 2, the matches give Dee 52 before Ann 31.
		assertEquals(List.of("Dee 52", "Ann 31"), results.getDocumentList().getDocuments().stream()
				.map(d -> d.getChild("name").getValue() + " " + d.getChild("age").getValue())
				.collect(Collectors.toList()));
		// The collection name comes from the statement that ran, not from the first one in the
		// editor.
		assertEquals("people", tab.getCollectionName());
		assertTrue(QueryStore.SQL.getHistory().stream().anyMatch(h -> h.getText().contains("from people")));
		// The combo is the second child of the code view's first child; choosing index 1 switches
		// the generated code, and the text "for document" must start with the theme's keyword
		// colour.
		Combo language = (Combo) ((Composite) tab.queryCodeView.getChildren()[0]).getChildren()[1];
		language.select(1);
		language.notifyListeners(SWT.Selection, null);
		StyledText code = ((JsonEditor) tab.queryCodeView.getChildren()[1]).getViewer().getTextWidget();
		assertEquals(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.KEYWORD).getRGB()),
				code.getStyleRangeAtOffset(code.getText().indexOf("for document")).foreground);

		// With an ascending index on "age", whose default name is "age_1", the plan is expected to
		// use an index scan.
		connection.getDatabase("shop").getCollection("people").createIndex(new Document("age", 1));
		for (ToolItem tool : tab.toolBar.getItems()) {
			if ("Explain statement".equals(tool.getText())) {
				tool.notifyListeners(SWT.Selection, null);
			}
		}
		Label plan = (Label) tab.explainView.getChildren()[0];
		waitFor(() -> plan.getText().startsWith("Winning plan"));
		assertTrue(plan.getText().contains("IXSCAN"), plan.getText());
		Label reads = (Label) tab.explainView.getChildren()[1];
		// The reads label names the index and gives times separated by an en dash.
		assertEquals("Reads: Index age_1 (0\u20130 ms)", reads.getText());
		assertTrue(reads.getToolTipText().startsWith("An index scan"), reads.getToolTipText());

		// Without the index the second explain must read the collection "people".
		connection.getDatabase("shop").getCollection("people").dropIndex("age_1");
		for (ToolItem tool : tab.toolBar.getItems()) {
			if ("Explain statement".equals(tool.getText())) {
				tool.notifyListeners(SWT.Selection, null);
			}
		}
		waitFor(() -> plan.getText().startsWith("Winning plan"));
		assertEquals("Reads: Collection people (0\u20130 ms)", reads.getText());
	}
}
