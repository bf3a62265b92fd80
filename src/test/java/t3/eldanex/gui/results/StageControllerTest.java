package t3.eldanex.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import app.utils.QueryPanel;
import app.utils.document.Document2;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tutorial.InAppTutorialTab;
import t3.utils.tutorial.TutorialType;

class StageControllerTest extends GuiFixture {

	private static List<Object> values(OutputPanel panel, String field) {
		List<Object> values = new ArrayList<>();
		for (Document2 document : panel.getDocsContent().getDocumentList().getDocuments()) {
			values.add(document.getChild(field).getValue());
		}
		return values;
	}

	private boolean loaded(OutputPanel panel) {
		return panel.getState() == PanelState.Results && panel.getDocsContent().getCurrentTask() == null
				&& !panel.getDocsContent().isBusy();
	}

	@Test
	void runsEachStageIntoItsOutputAndMarksLaterOutputsStale() {
		Connection2 saved = saveConnection();
		MainWindow window = new MainWindow(display);
		window.open();
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("_id", 1).append("cust", "a").append("qty", 2).append("status", "open"),
				new Document("_id", 2).append("cust", "b").append("qty", 5).append("status", "closed"),
				new Document("_id", 3).append("cust", "a").append("qty", 3).append("status", "open")));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");
		menuItem(window, "Collection", "Open Aggregation Editor").notifyListeners(SWT.Selection, new Event());
		StageController controller = (StageController) window.getMainFolder().getSelection().getControl();

		controller.operatorCombo.setText("$match");
		controller.bodyText.setText("{status: 'open'}");
		controller.addStage();
		controller.operatorCombo.setText("$group");
		controller.bodyText.setText("{_id: '$cust', total: {$sum: '$qty'}}");
		controller.pipelineToolBar.runItem.notifyListeners(SWT.Selection, new Event());

		OutputPanel match = controller.getStagePanel(controller.getStages().get(0));
		OutputPanel group = controller.getStagePanel(controller.getStages().get(1));
		OutputPanel pipeline = controller.getPipelinePanel();
		waitFor(() -> loaded(match) && loaded(group) && loaded(pipeline));
		assertEquals(List.of(1, 3), values(match, "_id"));
		assertEquals(List.of("a"), values(group, "_id"));
		assertEquals(List.of(5), values(pipeline, "total"));
		assertEquals("Stage 2 output", group.titleLabel.getText());
		assertFalse(group.warningIcon.getVisible());

		controller.bodyText.setText("{_id: '$status'}");
		assertFalse(match.outOfDate);
		assertTrue(group.outOfDate);
		assertTrue(group.warningIcon.getVisible());
		assertEquals(group.getOutOfDateMessage(), group.statusLabel.getText());
		assertTrue(pipeline.outOfDate);

		List<BookmarkItem> history = QueryStore.AGGREGATION.getHistory();
		assertEquals(1, history.size());
		StageController reopened = StageController.open(connection, "shop", null, history.get(0));
		assertEquals("orders", reopened.getTarget().getCollectionName());
		assertEquals(List.of("$match", "$group"), reopened.getStages().stream().map(DataItemNode::getOperator).toList());
	}

	@Test
	void completesTheStageBodyWithQueryOperators() {
		Connection2 saved = saveConnection();
		MainWindow window = new MainWindow(display);
		window.open();
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 2));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");
		menuItem(window, "Collection", "Open Aggregation Editor").notifyListeners(SWT.Selection, new Event());
		StageController controller = (StageController) window.getMainFolder().getSelection().getControl();

		controller.bodyText.setText("{qty: {$gt");
		var proposals = controller.stageCompletion.getContentProposalProvider().getProposals("{qty: {$gt", 10);
		QueryPanel.FilterProposal gte = null;
		for (var proposal : proposals) {
			if (proposal.getLabel().startsWith("$gte")) {
				gte = (QueryPanel.FilterProposal) proposal;
			}
		}
		controller.applyStageProposal(gte.proposal);
		assertTrue(controller.bodyText.getText().startsWith("{qty: {$gte"), controller.bodyText.getText());
	}

	@Test
	void firstOpeningShowsTheTutorialAndClosingItWithItsBoxTickedKeepsItAway() {
		openWindow(true);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");
		MenuItem open = menuItem(window, "Collection", "Open Aggregation Editor");

		open.notifyListeners(SWT.Selection, new Event());
		DockTabItem tutorial = TutorialType.AGGREGATION.findTab();
		assertNotNull(tutorial);
		// what the tutorial page's Close button does
		((InAppTutorialTab) tutorial.getTabControl()).close(true);
		open.notifyListeners(SWT.Selection, new Event());
		assertNull(TutorialType.AGGREGATION.findTab());
	}

	private static MenuItem menuItem(MainWindow window, String menu, String item) {
		return item(window.getMenuBar(), menu, item);
	}
}
