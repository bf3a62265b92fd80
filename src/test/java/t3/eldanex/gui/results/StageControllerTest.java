/*
 * Tests the aggregation editor opened from the Collection menu on shop.orders. Covered are running
 * a pipeline into per-stage and whole-pipeline outputs, marking outputs stale after an edit, stage
 * body completion, the one-time tutorial, the report for a stage that does not parse, and saving a
 * run pipeline from history. openEditor seeds the documents and opens the editor through the
 * window menu. An output counts as loaded only through loaded, and dialogs raised during a test
 * are answered by a timer callback that reschedules itself.
 */
package t3.eldanex.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import app.utils.QueryPanel;
import app.utils.document.Document2;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;
import t3.eldanex.gui.results.dialogs.SyntaxErrorDialog;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.bookmarks.ui.HistoryBookmarkWindow;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tutorial.InAppTutorialTab;
import t3.utils.tutorial.TutorialType;

class StageControllerTest extends GuiFixture {

	/**
	 * Collects field's value from each document in the panel's result list, in list order.
	 */
	private static List<Object> values(OutputPanel panel, String field) {
		List<Object> values = new ArrayList<>();
		for (Document2 document : panel.getDocsContent().getDocumentList().getDocuments()) {
			values.add(document.getChild(field).getValue());
		}
		return values;
	}

	private boolean loaded(OutputPanel panel) {
		// Requires Results state, no current task and no busy flag together before an output's
		// values are read.
		return panel.getState() == PanelState.Results && panel.getDocsContent().getCurrentTask() == null
				&& !panel.getDocsContent().isBusy();
	}

	@Test
	void runsEachStageIntoItsOutputAndMarksLaterOutputsStale() {
		StageController controller = openEditor(
				new Document("_id", 1).append("cust", "a").append("qty", 2).append("status", "open"),
				new Document("_id", 2).append("cust", "b").append("qty", 5).append("status", "closed"),
				new Document("_id", 3).append("cust", "a").append("qty", 3).append("status", "open"));

		// The combo and body hold the stage being edited. addStage commits the $match, while the
		// $group is still in the editor when run is pressed and must run as the second stage.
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
		// The open orders are _id 1 and 3, both for customer a, so the group yields one row with
		// total 2 + 3 = 5.
		assertEquals(List.of(1, 3), values(match, "_id"));
		assertEquals(List.of("a"), values(group, "_id"));
		assertEquals(List.of(5), values(pipeline, "total"));
		assertEquals("Stage 2 output", group.titleLabel.getText());
		assertFalse(group.warningIcon.getVisible());

		// Editing the second stage's body marks its output and the pipeline output out of date but
		// leaves the earlier match output current.
		controller.bodyText.setText("{_id: '$status'}");
		assertFalse(match.outOfDate);
		assertTrue(group.outOfDate);
		assertTrue(group.warningIcon.getVisible());
		assertEquals(group.getOutOfDateMessage(), group.statusLabel.getText());
		assertTrue(pipeline.outOfDate);

		// One run adds one history entry. Reopening from it with a null collection must restore
		// the orders target and both operators in order.
		List<BookmarkItem> history = QueryStore.AGGREGATION.getHistory();
		assertEquals(1, history.size());
		StageController reopened = StageController.open(connection, "shop", null, history.get(0));
		assertEquals("orders", reopened.getTarget().getCollectionName());
		assertEquals(List.of("$match", "$group"), reopened.getStages().stream().map(DataItemNode::getOperator).toList());
	}

	@Test
	void completesTheStageBodyWithQueryOperatorsAndTheCollectionsFields() {
		StageController controller = openEditor(new Document("_id", 1).append("qty", 2).append("customer", "a"));

		// Caret 3 is right after {cu, and customer must come from the collection's fields.
		assertNotNull(proposal(controller, "{cu", 3, "customer"));
		// Caret 10 is the end of {qty: {$gt, where applying the $gte proposal must complete the
		// typed operator.
		controller.applyStageProposal(proposal(controller, "{qty: {$gt", 10, "$gte"));
		assertTrue(controller.bodyText.getText().startsWith("{qty: {$gte"), controller.bodyText.getText());
	}

	@Test
	void firstOpeningShowsTheTutorialAndClosingItWithItsBoxTickedKeepsItAway() {
		openEditor(new Document("_id", 1));
		DockTabItem tutorial = TutorialType.AGGREGATION.findTab();
		assertNotNull(tutorial);
		// what the tutorial page's Close button does
		((InAppTutorialTab) tutorial.getTabControl()).close(true);
		// Opening the editor again must not bring back the tutorial that was closed with its box
		// ticked.
		item(window.getMenuBar(), "Collection", "Open Aggregation Editor").notifyListeners(SWT.Selection, new Event());
		assertNull(TutorialType.AGGREGATION.findTab());
	}

	@Test
	void completesADateHashtagToTheConditionOfItsRange() {
		// Document 1 is one day old and document 2 thirty days old, so only 1 falls inside the
		// last week.
		Instant now = Instant.now();
		StageController controller = openEditor(new Document("_id", 1).append("created", Date.from(now.minus(1, ChronoUnit.DAYS))),
				new Document("_id", 2).append("created", Date.from(now.minus(30, ChronoUnit.DAYS))));

		// Caret 16 is right after #lastw, before the closing brace. Applying the proposal must
		// replace the hashtag with a condition, so no # remains.
		controller.applyStageProposal(proposal(controller, "{created: #lastw}", 16, "#lastweek"));
		assertFalse(controller.bodyText.getText().contains("#"), controller.bodyText.getText());
		controller.pipelineToolBar.runItem.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> loaded(controller.getPipelinePanel()));
		assertEquals(List.of(1), values(controller.getPipelinePanel(), "_id"));
	}

	@Test
	void reportsAStageThatDoesNotParseOnceOutsideTheHistoryAndSavesARunPipelineUnderMyQueriesByTheNameAskedFor() {
		AppEnvironment.getLicenseManager().setTrial(true);
		StageController controller = openEditor(new Document("_id", 1));
		List<String> shown = new ArrayList<>();
		// Single-element arrays let the lambda reschedule itself and set the saving flag, because
		// locals captured by a lambda must be effectively final.
		Runnable[] answer = new Runnable[1];
		boolean[] saving = new boolean[1];
		answer[0] = () -> {
			// Re-arms itself every 100 ms before handling shells, so it also answers dialogs that
			// open later; timerExec with -1 at the end cancels it.
			display.timerExec(100, answer[0]);
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof SyntaxErrorDialog) {
					shown.add(shell.getText());
					shell.close();
				} else if (shell.getData() instanceof NameInputDialog) {
					shown.add(shell.getText());
					((Text) find(shell, c -> c instanceof Text)).setText("Totals");
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				} else if (shell.getData() instanceof HistoryBookmarkWindow && controls(shell, Table.class).get(0).getItemCount() > 0
						&& !saving[0]) {
					saving[0] = true;
					controls(shell, Table.class).get(0).setSelection(0);
					controls(shell, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
							.filter(item -> item.getText().startsWith("Save as")).findFirst().get().notifyListeners(SWT.Selection, new Event());
					shell.close();
				}
			}
		};
		display.timerExec(100, answer[0]);
		controller.bodyText.setText("{status: ");
		controller.pipelineToolBar.runItem.notifyListeners(SWT.Selection, new Event());
		// The parse failure is shown once as Invalid Stage, and the failed run must not enter
		// history.
		assertEquals(List.of("Invalid Stage"), shown);
		assertTrue(QueryStore.AGGREGATION.getHistory().isEmpty());

		controller.bodyText.setText("{}");
		controller.pipelineToolBar.runItem.notifyListeners(SWT.Selection, new Event());
		// The timer answers the history window and then the name dialog it opens, which adds the
		// second title to shown.
		controller.showHistory();
		display.timerExec(-1, answer[0]);
		assertEquals(List.of("Invalid Stage", "Save aggregation query"), shown);
		// The saved item must sit in the root folder under the name typed into the dialog.
		assertEquals(List.of(QueryStore.getRootFolderId() + " Totals"),
				QueryStore.AGGREGATION.getItems().stream().map(item -> item.getParentId() + " " + item.getName()).toList());
	}

	/**
	 * Opens the aggregation editor from the Collection menu on shop.orders holding the documents.
	 */
	private StageController openEditor(Document... orders) {
		// The documents are inserted after the window opens, so the tree is reloaded before
		// shop.orders is selected.
		openWindow(true);
		connection.getDatabase("shop").getCollection("orders").insertMany(List.of(orders));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");
		item(window.getMenuBar(), "Collection", "Open Aggregation Editor").notifyListeners(SWT.Selection, new Event());
		// Takes the editor from the selected tab of the main folder, where the menu action must
		// have opened it.
		return (StageController) window.getMainFolder().getSelection().getControl();
	}

	/**
	 * The stage editor's proposal for the body at the caret whose label starts so, or null.
	 */
	private static ICompletionProposal proposal(StageController controller, String body, int caret, String label) {
		controller.bodyText.setText(body);
		// Asks the content proposal provider directly and unwraps each FilterProposal's proposal
		// field, the form applyStageProposal takes.
		return Arrays.stream(controller.stageCompletion.getContentProposalProvider().getProposals(body, caret))
				.filter(p -> p.getLabel().startsWith(label)).map(p -> ((QueryPanel.FilterProposal) p).proposal)
				.findFirst().orElse(null);
	}
}
