package t3.eldanex.gui.results;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import app.utils.NamedThread;
import app.utils.QueryPanel.FilterProposal;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.eldanex.gui.results.dialogs.SyntaxErrorDialog;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.eldanex.mongodb.completion.AggregateCompletion;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.bookmarks.ui.ManagerMode;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.keymap.ShortcutAction;
import t3.utils.queries.ui.dialogs.QueryBrowserDialog;
import t3.utils.query.model.Namespace;
import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.SessionSettings;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.tutorial.TutorialType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The aggregation editor of one collection: the pipeline's stages (add, edit, remove, move, enable), one output
 * panel per stage showing the documents the pipeline gives up to that stage, and the output of the whole pipeline.
 */
public class StageController extends Composite {

	/**
	 * Two forms: getCollection("name") or getCollection('name') fills group 1, and
	 * db.name.aggregate( fills group 2. The lazy name stops at the last dot before "aggregate", so
	 * "db.a.b.aggregate(" gives "a.b".
	 */
	private static final Pattern COLLECTION_PATTERN = Pattern.compile(
			"getCollection\\(\\s*[\"']([^\"']+)[\"']\\s*\\)|db\\.([A-Za-z_][\\w.]*?)\\.aggregate\\(");

	/**
	 * Stage bodies are shown in shell syntax and indented, one field per line.
	 */
	private static final JsonWriterSettings STAGE_JSON = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

	private final ServerConnection connection;

	private final String databaseName;

	private final String collectionName;

	private final DockTabItem tabItem;

	/**
	 * stages and stagePanels run in parallel: the panel at index i shows stage i. Every change
	 * updates both at the same index.
	 */
	private final List<DataItemNode> stages = new ArrayList<>();

	private final List<StageOutputPanel> stagePanels = new ArrayList<>();

	/**
	 * At most one run per output panel. An entry is removed by stop, by failure or when its result
	 * arrives. It is always matched together with its own task, so a run that was stopped or
	 * replaced cannot remove a newer one.
	 */
	private final Map<OutputPanel, Future<?>> running = new HashMap<>();

	/**
	 * The toolbar holding the history drop-down.
	 */
	ToolBar toolBar;

	/**
	 * The history drop-down item.
	 */
	ToolItem historyItem;

	final PipelineToolBar pipelineToolBar;

	private final ToolBar stageBar;

	private final SashForm mainSash;

	private final SashForm stageSash;

	private final Button enabledButton;

	final Combo operatorCombo;

	final Text bodyText;

	/**
	 * Completes the stage body on the auto-completion key and while typing.
	 */
	final ContentProposalAdapter stageCompletion;

	private final Composite outputStack;

	private final StackLayout outputLayout = new StackLayout();

	private final OutputPanel pipelineOutput;

	/**
	 * -1 means no stage is selected; otherwise it is an index into both lists.
	 */
	private int selectedIndex = -1;

	/**
	 * True while selectStage fills the editor, so the Modify and Selection events this causes do
	 * not write back to the stage.
	 */
	private boolean updating;

	public StageController(final Composite parent, final ServerConnection connection, final String databaseName,
			final String collectionName, final DockTabItem tabItem) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.tabItem = tabItem;
		setLayout(GridLayoutBuilder.fillDefaults().build());

		pipelineToolBar = new PipelineToolBar(this, this);
		pipelineToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
		stageBar = new ToolBar(this, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
		stageBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());

		mainSash = new SashForm(this, SWT.VERTICAL);
		mainSash.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		stageSash = new SashForm(mainSash, SWT.HORIZONTAL);

		final Composite editor = new Composite(stageSash, SWT.NONE);
		editor.setLayout(GridLayoutBuilder.swtDefaults().columns(2).build());
		new Label(editor, SWT.NONE).setText("Operator");
		operatorCombo = new Combo(editor, SWT.DROP_DOWN);
		operatorCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		for (final AggregationStage stage : AggregationStage.values()) {
			operatorCombo.add(stage.getOperatorName());
		}
		// Modify fires both on typing and on choosing from the list.
		operatorCombo.addListener(SWT.Modify, e -> onStageEdited());
		enabledButton = new Button(editor, SWT.CHECK);
		enabledButton.setText("Enabled");
		enabledButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).build());
		enabledButton.addListener(SWT.Selection, e -> onStageEdited());
		bodyText = new Text(editor, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		bodyText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
		bodyText.addListener(SWT.Modify, e -> onStageEdited());
		// Built after bodyText, which the completion attaches to.
		stageCompletion = completeStageBody();

		outputStack = new Composite(stageSash, SWT.NONE);
		outputStack.setLayout(outputLayout);
		// Editor and stage output share the width 40 to 60.
		stageSash.setWeights(new int[] { 40, 60 });

		// The lambdas call getPipelineOutput() rather than reading the field: the field is still
		// unassigned while its own initializer runs, and Java rejects reading it there.
		pipelineOutput = new OutputPanel(mainSash, this, null, SWT.UP, () -> runPanel(getPipelineOutput()),
				() -> stop(getPipelineOutput()), tabItem);
		pipelineOutput.setTitle(pipelineOutput.getOutputTitle());
		mainSash.setWeights(new int[] { 50, 50 });

		// The editor opens with one empty $match at index 0 with stageIndex 1, so there is always
		// a stage to select.
		insertStage(0, new DataItemNode(1, AggregationStage.MATCH.getOperatorName(), "{\n\n}", true));
		selectStage(stages.get(0));
	}

	/**
	 * Opens an aggregation editor tab on the collection in the folder new tabs open in, after the Aggregation
	 * tutorial unless the user chose not to see it again.
	 */
	public static StageController open(final ServerConnection connection, final String databaseName, final String collectionName) {
		final TabFolder folder = MainWindow.getInstance().getMainFolder();
		TutorialType.AGGREGATION.getInAppTutorial(folder);
		// The tab exists before the controller, so the controller and its panels can hold it.
		final DockTabItem item = folder.getOwner().addNewTab(folder);
		final StageController controller = new StageController(folder, connection, databaseName, collectionName, item);
		item.setControl(controller);
		item.setText(collectionName + " - Aggregation");
		folder.setSelection(item);
		return controller;
	}

	/**
	 * Opens an aggregation editor tab with a saved pipeline, on the collection the pipeline names when it names
	 * one; null when neither names a collection.
	 */
	public static StageController open(final ServerConnection connection, final String databaseName, final String collectionName,
			final BookmarkItem pipeline) {
		// A collection named in the script takes precedence over the one passed in; the database
		// is always the one passed in.
		final String named = collectionOf(pipeline.getText());
		if (named == null && collectionName == null) {
			MessageDialogs.showInfo(MainWindow.getInstance().getShell(), "Open Aggregation",
					"The pipeline names no collection: select the collection to run it on in the connection tree.");
			// Callers must expect null here; no tab has been opened.
			return null;
		}
		final StageController controller = open(connection, databaseName, named != null ? named : collectionName);
		controller.load(pipeline);
		return controller;
	}

	private OutputPanel getPipelineOutput() {
		return pipelineOutput;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	/**
	 * The collection the pipeline runs on.
	 */
	public Namespace getTarget() {
		// A new Namespace on every call.
		return new Namespace(databaseName, collectionName);
	}

	public List<DataItemNode> getStages() {
		// A copy, so callers cannot reorder or change the editor's list.
		return new ArrayList<>(stages);
	}

	OutputPanel getStagePanel(final DataItemNode stage) {
		// DataItemNode does not override equals, so the lookup is by identity. A node no longer in
		// the list gives -1, and get then throws.
		return stagePanels.get(stages.indexOf(stage));
	}

	OutputPanel getPipelinePanel() {
		return pipelineOutput;
	}

	/**
	 * Shows the stage in the editor and its output panel.
	 */
	public void selectStage(final DataItemNode stage) {
		// Precondition: stage is null or in the list. Null gives -1; a node not in the list gives
		// -1 and fails at stagePanels.get.
		selectedIndex = stages.indexOf(stage);
		updating = true;
		if (stage != null) {
			operatorCombo.setText(stage.getOperator());
			enabledButton.setSelection(stage.isEnabled());
			bodyText.setText(stage.getBody());
			outputLayout.topControl = stagePanels.get(selectedIndex);
		} else {
			operatorCombo.setText("");
			enabledButton.setSelection(false);
			bodyText.setText("");
			outputLayout.topControl = null;
		}
		updating = false;
		// The StackLayout shows the new top control only after a layout.
		outputStack.layout(true, true);
		refreshStageBar();
		updateActions();
	}

	/**
	 * Adds an empty $match stage after the selected one (or at the end) and selects it.
	 */
	public void addStage() {
		// Without a selection the stage goes at the end, otherwise right after the selected one.
		// With stage 2 of 3 selected, the new stage goes in at index 2 with stageIndex 3, and the
		// stage after it is renumbered to 4.
		final int index = selectedIndex < 0 ? stages.size() : selectedIndex + 1;
		insertStage(index, new DataItemNode(index + 1, AggregationStage.MATCH.getOperatorName(), "{\n\n}", true));
		renumber();
		// Outputs before the new stage keep their results, because their pipelines are unchanged.
		markStale(index);
		selectStage(stages.get(index));
	}

	/**
	 * Removes the selected stage with its output panel.
	 */
	public void removeStage() {
		if (selectedIndex < 0) {
			return;
		}
		final int index = selectedIndex;
		// Stopped first, so running holds no entry for a panel that is about to be disposed.
		stop(stagePanels.get(index));
		stages.remove(index);
		stagePanels.remove(index).dispose();
		renumber();
		markStale(index);
		// The selection stays at the same position, or moves to the new last stage: removing index
		// 2 of 3 selects index 1.
		selectStage(stages.isEmpty() ? null : stages.get(Math.min(index, stages.size() - 1)));
	}

	/**
	 * Moves the selected stage up (-1) or down (+1) in the pipeline.
	 */
	public void moveStage(final int offset) {
		final int index = selectedIndex;
		final int target = index + offset;
		if (index < 0 || target < 0 || target >= stages.size()) {
			return;
		}
		// Both lists move the same way. With offsets of ±1, removing and then inserting at target
		// swaps the two neighbours.
		stages.add(target, stages.remove(index));
		stagePanels.add(target, stagePanels.remove(index));
		renumber();
		// Staleness starts at the lower of the two positions. Moving the stage at index 2 up marks
		// outputs from index 1 on.
		markStale(Math.min(index, target));
		selectStage(stages.get(target));
	}

	/**
	 * Runs the whole pipeline into the pipeline output and every stage's output (full), or only the stages up to
	 * the selected one into its output. A full run whose stages do not all parse shows the error once and runs
	 * nothing, nor goes into the history.
	 */
	public void run(final boolean full) {
		if (full) {
			// The pipeline output's pipeline parses every enabled stage, so one bad stage stops
			// the full run before any history entry or run. Each stage output's pipeline is a
			// prefix of it and so parses as well.
			if (pipelineFor(pipelineOutput) == null) {
				return;
			}
			// An empty pipeline is not put into the history.
			if (!stages.isEmpty()) {
				QueryStore.AGGREGATION.addHistory(new Bookmark(toScript(), Instant.now()));
			}
			// Iterates over a snapshot of the panels, not the live list.
			for (final StageOutputPanel panel : new ArrayList<>(stagePanels)) {
				runPanel(panel);
			}
			runPanel(pipelineOutput);
		} else if (selectedIndex >= 0) {
			// A partial run refreshes only the selected output and adds nothing to the history.
			runPanel(stagePanels.get(selectedIndex));
		}
	}

	/**
	 * Stops every output that is running.
	 */
	public void stopAll() {
		// Iterates over a copy, because stop removes entries from running.
		for (final OutputPanel panel : new ArrayList<>(running.keySet())) {
			stop(panel);
		}
	}

	/**
	 * Replaces the stages with those of a saved or past pipeline.
	 */
	public void load(final BookmarkItem pipeline) {
		final List<DataItemNode> loaded;
		try {
			// Parsed before anything changes: an invalid script leaves the current stages and runs
			// as they are.
			loaded = parseScript(pipeline.getText());
		} catch (IllegalArgumentException | JsonParseException e) {
			new SyntaxErrorDialog(getShell(), "Invalid Pipeline", e.getMessage(), pipeline.getText()).open();
			return;
		}
		// Runs are stopped before their panels are disposed.
		stopAll();
		for (final StageOutputPanel panel : stagePanels) {
			panel.dispose();
		}
		stages.clear();
		stagePanels.clear();
		for (final DataItemNode stage : loaded) {
			// parseScript already numbers the stages from 1, so no renumbering is needed.
			insertStage(stages.size(), stage);
		}
		// Every output is out of date after a load.
		markStale(0);
		selectStage(stages.isEmpty() ? null : stages.get(0));
	}

	/**
	 * Opens the window of saved pipelines and history; the one loaded replaces the stages.
	 */
	public void showHistory() {
		new QueryBrowserDialog(getShell(), BookmarkTab.AGGREGATION_EDITOR, ManagerMode.HISTORY, Optional.empty(),
				QueryStore.AGGREGATION, QueryStore.AGGREGATION, (item, saved) -> load(item), null,
				(context, item) -> {
					// Only Bookmark entries can be saved, and the save dialog is given copy()
					// rather than the entry itself.
					if (item instanceof Bookmark) {
						BookmarkSaveDialog.open(getShell(), ((Bookmark) item).copy(), false, context, BookmarkTab.AGGREGATION_EDITOR,
								(saved, modified) -> {
								});
					}
				}).open();
	}

	/**
	 * Without the history feature the history drop-down is turned off.
	 */
	public void showFeatureUnavailable() {
		// historyItem is set by PipelineToolBar's constructor; before that it is null.
		historyItem.setEnabled(false);
	}

	/**
	 * Expands the output panel over its neighbours, or restores the layout when it is expanded.
	 */
	void toggleExpanded(final OutputPanel panel) {
		if (panel == pipelineOutput) {
			// A null maximized control means nothing is expanded. The pipeline output switches
			// between UP and DOWN, and stage outputs between RIGHT and LEFT, matching SWT.UP and
			// SWT.RIGHT given at creation.
			final boolean expand = mainSash.getMaximizedControl() == null;
			mainSash.setMaximizedControl(expand ? pipelineOutput : null);
			panel.setMode(expand ? SWT.DOWN : SWT.UP);
		} else {
			final boolean expand = stageSash.getMaximizedControl() == null;
			// The whole output stack is maximized, because stage panels live inside it.
			stageSash.setMaximizedControl(expand ? outputStack : null);
			panel.setMode(expand ? SWT.LEFT : SWT.RIGHT);
		}
	}

	/**
	 * Enables the actions that apply to the current stages, selection and runs.
	 */
	public void updateActions() {
		// Editor events can reach this before the toolbar is assigned or after disposal.
		if (pipelineToolBar == null || isDisposed()) {
			return;
		}
		final boolean selected = selectedIndex >= 0;
		// Running needs at least one stage and stopping needs a running output. Moving is disabled
		// at the matching end of the pipeline.
		pipelineToolBar.runItem.setEnabled(!stages.isEmpty());
		pipelineToolBar.stopItem.setEnabled(!running.isEmpty());
		pipelineToolBar.removeItem.setEnabled(selected);
		pipelineToolBar.moveUpItem.setEnabled(selected && selectedIndex > 0);
		pipelineToolBar.moveDownItem.setEnabled(selected && selectedIndex < stages.size() - 1);
		operatorCombo.setEnabled(selected);
		enabledButton.setEnabled(selected);
		bodyText.setEnabled(selected);
	}

	/**
	 * The pipeline as a shell script on the collection, its enabled stages one per line.
	 */
	public String toScript() {
		// Disabled stages are left out, and operators are not quoted. Stages $match {a:1} and
		// $limit 5 give db.getCollection("c").aggregate( then [ then "{ $match: {a:1} }," and "{
		// $limit: 5 }" then ] ), one per line. With no enabled stage the array is empty.
		final StringBuilder script = new StringBuilder("db.getCollection(\"").append(collectionName).append("\").aggregate(\n    [\n");
		final List<String> lines = new ArrayList<>();
		for (final DataItemNode stage : stages) {
			if (stage.isEnabled()) {
				lines.add("        { " + stage.getOperator() + ": " + stage.getBody().trim() + " }");
			}
		}
		script.append(String.join(",\n", lines)).append("\n    ]\n)");
		return script.toString();
	}

	/**
	 * The stages of an aggregate([...]) script, all enabled.
	 */
	static List<DataItemNode> parseScript(final String script) {
		// open is the first '[' after the first ".aggregate(", and close is the last ']' in the
		// whole script. Brackets nested inside stages therefore stay inside the array.
		final int call = script.indexOf(".aggregate(");
		final int open = call < 0 ? -1 : script.indexOf('[', call);
		final int close = script.lastIndexOf(']');
		if (open < 0 || close < open) {
			throw new IllegalArgumentException("The script holds no aggregate([...]) pipeline.");
		}
		final List<DataItemNode> stages = new ArrayList<>();
		// Wrapping the array in a document lets Document.parse read it. Bad syntax throws
		// JsonParseException, which load catches.
		for (final Object element : Document.parse("{\"pipeline\": " + script.substring(open, close + 1) + "}").getList("pipeline", Object.class)) {
			// Each stage needs exactly one key: {$match:{}, $limit:1} is rejected, and so is a
			// bare value.
			if (!(element instanceof Document) || ((Document) element).size() != 1) {
				throw new IllegalArgumentException("A pipeline stage must be a document with one operator: " + element);
			}
			final Map.Entry<String, Object> operator = ((Document) element).entrySet().iterator().next();
			// The script holds no disabled flag, so every loaded stage is enabled.
			stages.add(new DataItemNode(stages.size() + 1, operator.getKey(), toJson(operator.getValue()), true));
		}
		return stages;
	}

	private static String toJson(final Object value) {
		if (value instanceof Document) {
			return ((Document) value).toJson(STAGE_JSON);
		}
		// A value that is not a document is wrapped and cut out of its JSON. For $limit 5, {"v":
		// 5} gives "5"; for a string, the quoted string. The first ':' is always the one after
		// "v".
		final String wrapped = new Document("v", value).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build());
		return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.lastIndexOf('}')).trim();
	}

	/**
	 * The collection an aggregate script runs on, or null when it names none.
	 */
	static String collectionOf(final String script) {
		final Matcher matcher = COLLECTION_PATTERN.matcher(script);
		// Only the first match in the script counts.
		if (!matcher.find()) {
			return null;
		}
		// Exactly one of the two groups is filled, depending on which form matched.
		return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
	}

	private void insertStage(final int index, final DataItemNode stage) {
		stages.add(index, stage);
		// A one-element array lets the lambdas refer to the panel while its constructor is still
		// being called.
		final StageOutputPanel[] panel = new StageOutputPanel[1];
		panel[0] = new StageOutputPanel(outputStack, this, stage, SWT.RIGHT, () -> runPanel(panel[0]), () -> stop(panel[0]), tabItem);
		panel[0].setTitle(panel[0].getOutputTitle());
		// Same index as the stage, to keep the two lists parallel.
		stagePanels.add(index, panel[0]);
	}

	/**
	 * Gives every stage its position again after the pipeline changed.
	 */
	private void renumber() {
		for (int i = 0; i < stages.size(); i++) {
			final DataItemNode stage = stages.get(i);
			// Only stages at a new position are replaced; their panel keeps its output and gets
			// the new node and title.
			if (stage.stageIndex != i + 1) {
				replaceStage(i, new DataItemNode(i + 1, stage.getOperator(), stage.getBody(), stage.isEnabled()));
			}
		}
	}

	private void replaceStage(final int index, final DataItemNode stage) {
		stages.set(index, stage);
		final StageOutputPanel panel = stagePanels.get(index);
		panel.stage = stage;
		panel.setTitle(panel.getOutputTitle());
	}

	/**
	 * Offers the aggregate completion's proposals for the stage body, read as the body of the selected stage after
	 * the enabled stages before it, with what the query bar's completion knows (the server's operators, the
	 * database's collections and the fields of a collection's first document); a chosen proposal is applied to the body.
	 */
	private ContentProposalAdapter completeStageBody() {
		final AggregateCompletion completion = new AggregateCompletion(new CollectionInfo(collectionName),
				SessionSettings.ofDatabase(connection, databaseName),
				() -> databaseName, () -> collectionName, () -> new Pair<>(Math.max(selectedIndex, 0), stages));
		final ContentProposalAdapter adapter = new ContentProposalAdapter(bodyText, new TextContentAdapter(),
				(contents, position) -> Arrays.stream(completion.computeProposals(stageText(contents), 0,
						stageText("").length() - 2 + position)).map(FilterProposal::new).toArray(IContentProposal[]::new),
				SWTKeySupport.convertAcceleratorToKeyStroke(
						ShortcutAction.CODE_EDITORS_OPEN_AUTO_COMPLETION.getFirstAccelerator()),
				"._$#".toCharArray());
		// The adapter inserts nothing itself; the listener applies the proposal to the whole stage
		// text.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
		adapter.addContentProposalListener(chosen -> applyStageProposal(((FilterProposal) chosen).proposal));
		return adapter;
	}

	void applyStageProposal(final ICompletionProposal proposal) {
		// The same offset as in completeStageBody; it depends on the operator currently in the
		// combo.
		final int bodyStart = stageText("").length() - 2;
		final org.eclipse.jface.text.Document document = new org.eclipse.jface.text.Document(stageText(bodyText.getText()));
		proposal.apply(document);
		// The proposal is applied to the wrapped text. The body is cut back out by dropping the
		// prefix and the trailing "\n}", and the cursor is shifted back by the same offset.
		bodyText.setText(document.get().substring(bodyStart, document.get().length() - 2));
		bodyText.setSelection(proposal.getSelection(document).x - bodyStart);
	}

	/**
	 * The stage as the aggregate call holds it: "{operator : body\n}".
	 */
	private String stageText(final String body) {
		return "{" + operatorCombo.getText() + " : " + body + "\n}";
	}

	private void onStageEdited() {
		// Ignores events caused by selectStage filling the editor, and events when no stage is
		// selected.
		if (updating || selectedIndex < 0) {
			return;
		}
		final DataItemNode old = stages.get(selectedIndex);
		// The operator is trimmed; the body is kept exactly as typed, and the position stays the
		// same.
		final DataItemNode edited = new DataItemNode(old.stageIndex, operatorCombo.getText().trim(), bodyText.getText(),
				enabledButton.getSelection());
		replaceStage(selectedIndex, edited);
		markStale(selectedIndex);
		// Rebuilt so the stage's button shows the new operator or the " (disabled)" mark.
		refreshStageBar();
	}

	/**
	 * Marks the outputs from the stage on, and the pipeline output, as out of date.
	 */
	private void markStale(final int fromIndex) {
		// Outputs before fromIndex keep their state; the pipeline output is always marked.
		for (int i = fromIndex; i < stagePanels.size(); i++) {
			stagePanels.get(i).setLiveState(false);
		}
		pipelineOutput.setLiveState(false);
	}

	private void refreshStageBar() {
		// Rebuilt from scratch each time; the radio selection follows selectedIndex.
		for (final ToolItem item : stageBar.getItems()) {
			item.dispose();
		}
		for (int i = 0; i < stages.size(); i++) {
			final DataItemNode stage = stages.get(i);
			final ToolItem item = new ToolItem(stageBar, SWT.RADIO);
			item.setText(stage.stageIndex + ": " + stage.getOperator() + (stage.isEnabled() ? "" : " (disabled)"));
			item.setToolTipText(stage.getLabel());
			item.setSelection(i == selectedIndex);
			item.addSelectionListener(new StageSelectListener(this, stage));
		}
		layout(true, true);
	}

	/**
	 * The enabled stages the output shows: all for the pipeline output, those up to its stage for a stage output.
	 * Null when a stage does not parse; the error is shown.
	 */
	private List<Document> pipelineFor(final OutputPanel panel) {
		// The pipeline output covers every stage, and a stage output its own stage and those
		// before it. A panel in neither gives -1 and an empty pipeline.
		final int last = panel == pipelineOutput ? stages.size() - 1 : stagePanels.indexOf(panel);
		final List<Document> pipeline = new ArrayList<>();
		for (int i = 0; i <= last; i++) {
			final DataItemNode stage = stages.get(i);
			if (!stage.isEnabled()) {
				continue;
			}
			try {
				// The operator is put in quotes and the body inserted raw: "$limit" with "5"
				// parses as {"$limit": 5}. Disabled stages are never parsed, so a broken disabled
				// stage blocks nothing.
				pipeline.add(Document.parse("{\"" + stage.getOperator() + "\": " + stage.getBody() + "}"));
			} catch (JsonParseException e) {
				new SyntaxErrorDialog(getShell(), "Invalid Stage", "Stage " + stage.stageIndex + " (" + stage.getOperator()
						+ ") does not parse: " + e.getMessage(), stage.getBody()).open();
				// The first stage that does not parse shows one dialog; later stages are not
				// checked.
				return null;
			}
		}
		return pipeline;
	}

	/**
	 * Runs the pipeline of the output in the background and shows its documents in it.
	 */
	private void runPanel(final OutputPanel panel) {
		// One run per output at a time; a run asked for while one is going is dropped.
		if (panel.isDisposed() || running.containsKey(panel)) {
			return;
		}
		final List<Document> pipeline = pipelineFor(panel);
		if (pipeline == null) {
			return;
		}
		// Read on the UI thread, before the background thread starts.
		final boolean allowDiskUse = pipelineToolBar.allowDiskUse.isOptionSelected();
		final long start = System.nanoTime();
		// Lets the task find itself in running. It is filled before the thread starts, so the task
		// always sees it.
		final Future<?>[] self = new Future<?>[1];
		final FutureTask<Void> task = new FutureTask<>(() -> {
			final MongoCursor<Document> cursor;
			try {
				// Only the aggregate call and opening the cursor run here. The panel reads the
				// documents later, so runTime does not include reading them.
				cursor = connection.getDatabase(databaseName).getCollection(collectionName).aggregate(pipeline)
						.allowDiskUse(allowDiskUse).iterator();
			} catch (RuntimeException e) {
				Logger.warn(e, "Aggregation on {}.{} failed", databaseName, collectionName);
				getDisplay().asyncExec(() -> onRunFailed(panel, self[0], e));
				return;
			}
			final Duration runTime = Duration.ofNanos(System.nanoTime() - start);
			getDisplay().asyncExec(() -> {
				// The removal succeeds only while this task is still the panel's run. If the run
				// was stopped or replaced, or the panel disposed, nobody else will read the
				// cursor, so it is closed here.
				if (!running.remove(panel, self[0]) || panel.isDisposed()) {
					cursor.close();
					return;
				}
				// From here on the panel reads and closes the cursor.
				panel.showResults(connection, cursor, runTime, null, null);
				panel.setLiveState(true);
			});
		}, null);
		self[0] = task;
		// Registered before the thread starts, so even a fast result finds its entry.
		running.put(panel, task);
		panel.showExecuting(connection, () -> stop(panel));
		new NamedThread(task, "Aggregate " + databaseName + "." + collectionName).start();
	}

	private void onRunFailed(final OutputPanel panel, final Future<?> task, final RuntimeException error) {
		// A run that was stopped or replaced shows no error.
		if (!running.remove(panel, task) || panel.isDisposed()) {
			return;
		}
		panel.showBlankPanel(connection);
		MessageDialogs.showErrorDetails(getShell(), "Pipeline Failed", error.getMessage(), error);
	}

	private void stop(final OutputPanel panel) {
		final Future<?> task = running.remove(panel);
		// Null means the output is not running, and nothing happens.
		if (task != null) {
			// The entry is already gone, so a result that arrives later is closed unread by the
			// check in runPanel.
			task.cancel(true);
			panel.showBlankPanel(connection);
		}
	}
}
