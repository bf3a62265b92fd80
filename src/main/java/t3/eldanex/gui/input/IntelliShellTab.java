/*
 * Builds a toolbar, a vertical sash with a source editor above a folder of result tabs, and a
 * status label, then talks to a mongosh session. open() adds the tab to a folder and calls
 * startSession, which finds the shell, installs completion and starts the session on a worker
 * thread. Each run opens a fresh result tab and executes the code on another worker thread. Shell
 * text reaches the newest tab through append, and every UI change from those threads goes through
 * asyncExec, which skips work once the tab is disposed. The volatile busy flag keeps a second run
 * out while the session starts or a run is in progress.
 */
package t3.eldanex.gui.input;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCursor;

import app.mongo.MongoShellTool;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NamedThread;
import app.utils.PasteState;
import app.utils.ScriptSource;
import app.utils.ScriptableControl;
import app.utils.ShellFlavor;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.eldanex.mongodb.completion.DelegatingContentAssistProcessor;
import t3.eldanex.mongodb.completion.ShellCompletion;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellOutputListener;
import t3.utils.connman.version.Version;
import t3.resources.ItemKind;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.script.ScriptFileActions;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.shell.AbstractShellSession.ShellCommand;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.MongoShellSession;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellOutputHandler;
import t3.utils.shell.ShellStatus;
import t3.utils.shell.help.SessionSettings;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.tools.MongoShellLauncher;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.typescript.Diagnostic;
import t3.utils.typescript.EngineException;
import t3.utils.typescript.LanguageServiceClient;
import t3.utils.widgets.AppTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import utils.docsview.DocsViewKind;

/**
 * The IntelliShell tab: a script editor over a mongosh session on a connection and database, with the shell's
 * text output in result tabs below it (each run opens one; unpinned ones close, pinned ones stay) and the session's status (host, database, user) at the bottom. A find() run in the shell
 * opens its results in a collection tab, an aggregate() its documents in a results tab.
 */
public class IntelliShellTab extends TabContent implements ScriptableControl {

	/**
	 * Number of documents read from a collection to collect field names for completion.
	 */
	private static final int FIELD_SAMPLE = 20;

	private final ServerConnection connection;
	private final String database;
	private final SourceViewer viewer;
	private final StyledText editor;
	private final ContentAssistant assistant = new ContentAssistant();
	private ShellCompletion completion;
	private final AppTabFolder results;
	/**
	 * Always the text widget of the newest result tab, replaced by newResultTab, so append and
	 * clearOutput only reach the latest run's output.
	 */
	private StyledText output;
	/**
	 * Counts the result tabs created: the first gets "Output", and after that the post-increment
	 * value gives "Output 2", "Output 3" and so on.
	 */
	private int runs;
	private final Label statusLabel;
	private final ToolItem redirectItem;
	private MongoShellSession session;
	/**
	 * Written by the start and run worker threads and read on the UI thread, hence volatile.
	 */
	private volatile boolean busy;
	private String location;
	private boolean persisted;
	private boolean modified;
	private String name = "IntelliShell";
	/**
	 * Built from this tab's identity hash, so each tab gives the language service its own file
	 * name for its script.
	 */
	private final String scriptPath = "/intellishell-" + System.identityHashCode(this) + ".js";
	/**
	 * Kept as one Runnable so each edit's timerExec reschedules the same pending timer, and a
	 * burst of typing leads to one check 500 ms after the last change.
	 */
	private final Runnable syntaxCheck = this::checkSyntax;
	/**
	 * Either empty or the first diagnostic message with leading spaces, appended to every status
	 * text.
	 */
	private String syntaxError = "";

	IntelliShellTab(Composite parent, ServerConnection connection, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(GridLayoutBuilder.fillDefaults().build());

		RunToolbar toolbar = new RunToolbar(this, "Run Script", this::runScript);
		toolbar.addItem("Run Statement", this::runStatement);
		toolbar.addItem("Run Selection", this::runSelection);
		toolbar.addItem("Clear Output", this::clearOutput);
		toolbar.addItem("Save Script...", this::saveToStore);
		ToolItem load = new ToolItem(toolbar.getToolBar(), SWT.PUSH);
		load.setText("Load Script");
		load.addListener(SWT.Selection, e -> showSavedScripts(load));
		// Checked by default; run() reads it on the UI thread at the start of each run.
		redirectItem = new ToolItem(toolbar.getToolBar(), SWT.CHECK);
		redirectItem.setText("find()/aggregate() in Result Tab");
		redirectItem.setSelection(true);
		toolbar.getToolBar().setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		viewer = new SourceViewer(sash, null, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setDocument(new org.eclipse.jface.text.Document());
		editor = viewer.getTextWidget();
		editor.addModifyListener(e -> setModified(true));
		editor.addModifyListener(e -> getDisplay().timerExec(500, syntaxCheck));
		editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				runByKey(e);
			}
		});
		results = new AppTabFolder(sash, SWT.BORDER);
		// Creates the first result tab here so that output is non-null before any append or
		// clearOutput.
		newResultTab();
		sash.setWeights(new int[] { 50, 50 });
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		statusLabel.setText("Not connected");
		// Ends the shell session together with the tab.
		addDisposeListener(e -> {
			if (session != null) {
				session.close();
			}
		});
	}

	/**
	 * Opens a tab in the folder and starts its shell session.
	 */
	public static IntelliShellTab open(TabFolder folder, ServerConnection connection, String database) {
		DockTabItem item = folder.getOwner().addNewTab(folder);
		IntelliShellTab tab = new IntelliShellTab(folder, connection, database);
		item.setControl(tab);
		tab.updateTitle();
		folder.setSelection(item);
		// Started last, once the tab is in its folder, because startSession may open dialogs on
		// this tab's shell and writes to its output.
		tab.startSession();
		return tab;
	}

	private void runByKey(KeyEvent e) {
		// Modifier mask and key code are combined into one integer to compare with the run
		// accelerators; Ctrl/Command+Space is tested first and opens the completion list.
		int key = e.stateMask | e.keyCode;
		if (e.stateMask == SWT.MOD1 && e.character == ' ') {
			assistant.showPossibleCompletions();
		}
		else if (key == ShortcutAction.INTELLISHELL_RUN_SCRIPT.getFirstAccelerator()) {
			runScript();
		}
		else if (key == ShortcutAction.INTELLISHELL_RUN_STATEMENT_AT_CURSOR.getFirstAccelerator()) {
			runStatement();
		}
		else if (key == ShortcutAction.INTELLISHELL_RUN_SELECTION.getFirstAccelerator()) {
			runSelection();
		}
		else if (KeyStroke.fromSerialized(ShortcutAction.CODE_EDITORS_FORMAT_SCRIPT.getFirstAccelerator()).matches(e)) {
			formatScript();
		}
	}

	/**
	 * Formats the script through the TypeScript language service and puts the caret where the service maps it.
	 */
	private void formatScript() {
		try {
			LanguageServiceClient client = LanguageServiceClient.getInstance();
			client.updateFile(scriptPath, editor.getText());
			// The pair holds the formatted text first and the new caret offset second.
			Pair<?, ?> formatted = client.getFormattingEdits(scriptPath, editor.getCaretOffset(), editor.getTabs());
			editor.setText((String) formatted.getFirst());
			editor.setCaretOffset((Integer) formatted.getSecond());
		}
		catch (EngineException e) {
			append(e.getMessage() + "\n");
		}
	}

	/**
	 * Underlines the script's syntax errors from the TypeScript language service with a red squiggle and adds the
	 * first one's message to the status line.
	 */
	private void checkSyntax() {
		// The 500 ms timer can fire after the tab has been disposed.
		if (isDisposed()) {
			return;
		}
		try {
			LanguageServiceClient client = LanguageServiceClient.getInstance();
			client.updateFile(scriptPath, editor.getText());
			List<?> diagnostics = client.getSyntacticDiagnostics(scriptPath);
			// Passing null clears every existing style range, so underlines from the previous
			// check do not pile up.
			editor.setStyleRange(null);
			for (Object item : diagnostics) {
				Diagnostic diagnostic = (Diagnostic) item;
				// Clamps the start into the text: with 10 characters, a diagnostic at 12 starts at
				// 9; with empty text the start is 0.
				int start = Math.min(diagnostic.getStart(), Math.max(0, editor.getCharCount() - 1));
				StyleRange range = new StyleRange();
				range.start = start;
				// The length is at least 1 so that zero-length diagnostics still show, and it is
				// capped at the remaining text: start 9 in 10 characters gives length 1, and empty
				// text gives length 0.
				range.length = Math.min(Math.max(diagnostic.getLength(), 1), editor.getCharCount() - start);
				range.underline = true;
				range.underlineStyle = SWT.UNDERLINE_SQUIGGLE;
				range.underlineColor = getDisplay().getSystemColor(SWT.COLOR_RED);
				editor.setStyleRange(range);
			}
			syntaxError = diagnostics.isEmpty() ? "" : "   " + ((Diagnostic) diagnostics.get(0)).getMessage();
			updateStatus();
		}
		catch (EngineException e) {
			append(e.getMessage() + "\n");
		}
	}

	/**
	 * Finds mongosh (asking to configure it when there is none) and connects it off the UI thread.
	 */
	void startSession() {
		MongoShellTool tool;
		try {
			// A failure while finding the shell is handled the same way as finding none.
			tool = (MongoShellTool) new MongoShellLauncher().createShellSupplier(getShell(), connection.getConnection()).get();
		}
		catch (Exception e) {
			Logger.warn(e, "No shell for {}", connection.getDisplayName());
			tool = null;
		}
		if (tool == null) {
			append("No MongoDB shell (mongosh) is configured.\n");
			return;
		}
		installCompletion(tool);
		// One callback opens the IntelliShell settings page and the other refreshes the status
		// line, both posted to the UI thread.
		session = new MongoShellSession(connection, database,
				() -> asyncExec(() -> SettingsNavigator.open(getShell(), SettingsPage.INTELLISHELL)), tool,
				() -> {
					asyncExec(this::updateStatus);
					return null;
				});
		// Set before the thread starts so that run() refuses code until start returns or fails.
		busy = true;
		new NamedThread(() -> {
			try {
				session.start(new ShellOutputHandler() {
					@Override
					public void handleText(String text, ShellStatus status) {
						append(text);
						asyncExec(IntelliShellTab.this::updateStatus);
					}
				}, new ShellOutputListener() {
					@Override
					public void taskStarted(String message) {
						append(message + "...\n");
					}

					@Override
					public void taskFinished(String message, boolean succeeded, boolean cancelled) {
						// A successful task appends an empty string, so only failures add text.
						append(succeeded ? "" : message + " failed.\n");
					}
				});
			}
			catch (Exception e) {
				Logger.warn(e, "Shell session failed to start");
				append(e.getMessage() + "\n");
			}
			finally {
				busy = false;
			}
		}, "IntelliShell::start").start();
	}

	/**
	 * Completion of the editor's script for the session's server and shell versions and its database's names.
	 */
	private void installCompletion(MongoShellTool tool) {
		// The completion asks for collection and field names in the database the shell is
		// currently using, not only the one the tab was opened with.
		completion = ShellCompletion.create(new SessionSettings(connection.getServerVersion(),
				Version.fromString(tool.getVersion()).orElse(null), ShellFlavor.MONGOSH,
				() -> connection.getCollectionNames(currentDatabase()), this::fieldNames));
		assistant.setContentAssistProcessor(new DelegatingContentAssistProcessor(completion, true),
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		assistant.setInformationControlCreator(DefaultInformationControl::new);
		assistant.install(viewer);
	}

	private String currentDatabase() {
		ShellStatus status = session == null ? null : session.getShellStatus();
		// Prefers the shell's current database, then the tab's database, and "test" when both are
		// missing.
		return status != null && status.getDb() != null ? status.getDb() : database == null ? "test" : database;
	}

	/**
	 * The field names of the first documents of the collection.
	 */
	private Collection<String> fieldNames(String collection) {
		Set<String> names = new TreeSet<>();
		// Each call runs a find against the server, limited to FIELD_SAMPLE documents, and merges
		// their top-level keys in sorted order.
		connection.getDatabase(currentDatabase()).getCollection(collection).find().limit(FIELD_SAMPLE)
				.forEach(document -> names.addAll(document.keySet()));
		return names;
	}

	/**
	 * The completions at the offset of the editor's script.
	 */
	public ICompletionProposal[] computeCompletions(int offset) {
		// completion stays null until startSession reaches installCompletion, so this needs a
		// started session.
		return completion.computeProposals(editor.getText(), 0, offset);
	}

	/**
	 * Saves the script under a name to the saved scripts (a licensed feature).
	 */
	private void saveToStore() {
		NameInputDialog dialog = new NameInputDialog(getShell(), "Save Script", "Name of the script:", name, null);
		if (dialog.open() == Window.OK) {
			saveToStore(dialog.getValue());
		}
	}

	/**
	 * @return whether the script was saved
	 */
	public boolean saveToStore(String scriptName) {
		// When the feature check fails, nothing is saved and false is returned.
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return false;
		}
		BookmarkItem item = new BookmarkItem(ItemKind.SCRIPT, editor.getText());
		item.setName(scriptName);
		item.setParentId(QueryStore.getRootFolderId());
		QueryStore.SCRIPT.save(item);
		return true;
	}

	/**
	 * A menu of the saved scripts below the tool item; choosing one loads it into the editor.
	 */
	private void showSavedScripts(ToolItem item) {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		for (BookmarkItem saved : QueryStore.SCRIPT.getItems()) {
			MenuItem entry = new MenuItem(menu, SWT.PUSH);
			entry.setText(saved.getName());
			entry.addListener(SWT.Selection, e -> loadFromStore(saved));
		}
		// Adds a placeholder entry so the menu is never empty.
		if (menu.getItemCount() == 0) {
			new MenuItem(menu, SWT.PUSH).setText("(no saved scripts)");
		}
		Rectangle bounds = item.getBounds();
		// Places the menu just below the tool item, converting the item's bounds to display
		// coordinates.
		menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}

	public void loadFromStore(BookmarkItem saved) {
		editor.setText(saved.getText());
	}

	public void runScript() {
		run(editor.getText());
	}

	public void runSelection() {
		String selected = editor.getSelectionText();
		run(selected.isEmpty() ? statementAtCursor() : selected);
	}

	public void runStatement() {
		run(statementAtCursor());
	}

	/**
	 * The lines around the cursor up to the nearest empty lines.
	 */
	String statementAtCursor() {
		// The -1 limit keeps trailing empty lines, so array indices match the editor's line
		// numbers; "\\R" matches any line break.
		String[] lines = editor.getText().split("\\R", -1);
		int line = editor.getLineAtOffset(editor.getCaretOffset());
		int first = line;
		// Expands up and down until a blank line: for lines "a","b","","c" with the caret on "b"
		// the result is "a\nb", while a caret on the blank line joins "a\nb\n\nc".
		while (first > 0 && !lines[first - 1].isBlank()) {
			first--;
		}
		int last = line;
		while (last < lines.length - 1 && !lines[last + 1].isBlank()) {
			last++;
		}
		return String.join("\n", Arrays.asList(lines).subList(first, last + 1));
	}

	private void run(String code) {
		// Code is silently ignored when there is no running session, a run or start is in
		// progress, or the code is blank.
		if (session == null || !session.isRunning() || busy || code.isBlank()) {
			return;
		}
		busy = true;
		// The result tab is created on the UI thread before the worker starts, so all of this
		// run's output goes into it.
		newResultTab();
		// Read here on the UI thread, because the worker thread cannot read the widget.
		boolean redirect = redirectItem.getSelection();
		new NamedThread(() -> {
			try {
				ShellCommand command = new ShellCommand(code, true, line -> {
					// Lines starting with "__t3_query:" are kept out of the visible output.
					if (line != null && !line.startsWith("__t3_query:")) {
						append(line);
					}
				});
				ShellOutput result = redirect ? session.executeRedirected(command) : session.execute(command);
				if (result.getShellQueryInfo() instanceof FindQueryInfo) {
					FindQueryInfo find = (FindQueryInfo) result.getShellQueryInfo();
					// Opening the collection tab has to happen on the UI thread, so it is posted
					// with the query's filter, projection, sort, skip and limit.
					asyncExec(() -> CollectionTabs.open(connection, find.getDatabase(), find.getCollection()).find(
							find.getQuery().toJson(), find.getFields().toJson(), find.getSort().toJson(),
							find.getSkip(), find.getLimit()));
				}
				else if (result.getShellQueryInfo() instanceof AggregateQueryInfo) {
					AggregateQueryInfo aggregate = (AggregateQueryInfo) result.getShellQueryInfo();
					@SuppressWarnings("unchecked")
					AggregateQuery query = new AggregateQuery(connection, aggregate.getDatabase(), aggregate.getCollection(),
							(List<Document>) aggregate.getPipeline());
					try {
						// The aggregation runs on this worker thread, and only the cursor is
						// handed to the UI thread for display.
						MongoCursor<Document> cursor = query.execute();
						asyncExec(() -> showAggregateResults(query, cursor));
					}
					catch (MongoException e) {
						append(e.getMessage() + "\n");
					}
				}
			}
			finally {
				// Cleared in finally so that a failed run does not block later runs.
				busy = false;
				asyncExec(this::updateStatus);
			}
		}, "IntelliShell::run").start();
	}

	/**
	 * Opens a tab in the main window showing the documents of the aggregation's cursor.
	 */
	private void showAggregateResults(AggregateQuery query, MongoCursor<Document> cursor) {
		TabFolder folder = MainWindow.getInstance().getMainFolder();
		DockTabItem item = folder.getOwner().addNewTab(folder);
		AggregateResultsView view = new AggregateResultsView(folder, DocsViewKind.INTELLISHELL,
				MainWindow.getInstance().getViewContext(), query, cursor);
		item.setControl(view);
		item.setText(query.getCollectionName());
		view.setTabItem(item);
		folder.setSelection(item);
	}

	/**
	 * Closes the unpinned result tabs and opens a new one that takes the shell's output from now on.
	 */
	private void newResultTab() {
		for (CTabItem item : results.getItems()) {
			// Each result tab's control is a PinnableTabFolder, because newResultTab creates every
			// one.
			if (!((PinnableTabFolder) item.getControl()).isPinned()) {
				item.getControl().dispose();
				item.dispose();
			}
		}
		PinnableTabFolder page = new PinnableTabFolder(results, SWT.NONE);
		page.setLayout(new FillLayout());
		output = new StyledText(page, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		CTabItem item = new CTabItem(results, SWT.NONE);
		item.setControl(page);
		page.setTabItem(item);
		// The first tab is named "Output"; later ones take the counter after the increment.
		item.setText(runs++ == 0 ? "Output" : "Output " + runs);
		results.setSelection(item);
	}

	AppTabFolder getResultTabs() {
		return results;
	}

	private void append(String text) {
		// May be called from any thread; the text is appended on the UI thread and the view
		// scrolls to the last line.
		asyncExec(() -> {
			output.append(text);
			output.setTopIndex(output.getLineCount() - 1);
		});
	}

	private void asyncExec(Runnable task) {
		// Checked both when posting and when the task runs, because the tab can be disposed in
		// between.
		if (!isDisposed()) {
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					task.run();
				}
			});
		}
	}

	private void updateStatus() {
		ShellStatus status = session == null ? null : session.getShellStatus();
		if (status == null || !status.isStatusOk()) {
			statusLabel.setText("Not connected" + syntaxError);
		}
		else {
			statusLabel.setText("Host: " + status.getHost() + "   Database: " + status.getDb()
					+ (status.getUser() == null ? "" : "   User: " + status.getUser()) + syntaxError);
		}
	}

	private void clearOutput() {
		output.setText("");
	}

	public String getOutputText() {
		return output.getText();
	}

	public String getStatusText() {
		return statusLabel.getText();
	}

	public StyledText getEditor() {
		return editor;
	}

	public MongoShellSession getSession() {
		return session;
	}

	public boolean isBusy() {
		return busy;
	}

	private void updateTitle() {
		// A leading "*" marks unsaved changes, followed by the script name and the connection's
		// display name.
		String title = (modified ? "*" : "") + name + " (" + connection.getDisplayName() + ")";
		setTitle(title);
		DockTabItem item = getTabItem();
		if (item != null && !item.isDisposed()) {
			item.setText(title);
		}
	}

	@Override
	public boolean canClose() {
		PasteState state = new PasteState();
		// closeTab records in the state whether the user cancelled, which vetoes closing.
		ScriptFileActions.closeTab(this, state);
		return !state.cancelled;
	}

	@Override
	public ScriptSource getSource() {
		return ScriptSource.DEFAULT;
	}

	@Override
	public String getFileLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
		if (location != null) {
			setName(location);
		}
	}

	@Override
	public String getDefaultName() {
		// With a location the default name is its last path element, for example "q.js" for
		// "/x/y/q.js".
		return location == null ? ScriptableControl.super.getDefaultName() : new File(location).getName();
	}

	@Override
	public boolean isPersisted() {
		return persisted;
	}

	@Override
	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void setModified(boolean modified) {
		// Updates the title only when the flag changes, not on every keystroke.
		if (this.modified != modified) {
			this.modified = modified;
			asyncExec(this::updateTitle);
		}
	}

	@Override
	public void showError(String title, Exception e) {
		asyncExec(() -> MessageDialogs.showError(getShell(), title, e));
	}

	@Override
	public boolean canCopy() {
		return true;
	}

	/**
	 * Takes the text into the editor (how {@link ScriptableControl#loadScript} loads a script).
	 */
	@Override
	public boolean writeFile(String path, String text) {
		// The path is not used and the result is always true.
		editor.setText(text);
		return true;
	}

	/**
	 * Writes the text to the file at the path (how ScriptFileActions saves a script).
	 */
	@Override
	public boolean readFile(String path, String text) throws Exception {
		// Overwrites or creates the file in UTF-8; I/O errors propagate to the caller.
		Files.writeString(Path.of(path), text, StandardCharsets.UTF_8);
		return true;
	}

	@Override
	public String getScriptText() {
		String[] text = new String[1];
		// syncExec lets a non-UI thread read the editor; the caller blocks until the UI thread has
		// copied the text.
		getDisplay().syncExec(() -> text[0] = editor.getText());
		return text[0];
	}

	@Override
	public AppFeature getAppFeature() {
		return null;
	}

	@Override
	public void setName(String name) {
		// Keeps only the last path element, so "/x/y/q.js" becomes "q.js".
		this.name = new File(name).getName();
		asyncExec(this::updateTitle);
	}
}
