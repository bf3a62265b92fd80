/*
 * Hosts an SWT panel where the user asks an AI service about the fields of one or more database
 * collections and reads the replies as a chat. Collections held by the PromptDataPanel are scanned
 * through ExportJob. Each scan turns document fields into ColumnHint entries, stored both in
 * promptDataInfos and in promptDataByKey, and ensurePromptData folds them into the PromptDataSet
 * whose suffix, after a caller-specific header, becomes the system prompt. askQuestion waits for
 * any missing scans, then sendQuestion calls the service on a NamedThread, and the answer or error
 * is posted back to the UI thread. The panel pops out or in through ExportOptionsPage, rebuilds
 * its AI service when network or AI settings change, and saves and restores its question, chat,
 * prompt data and sources through CompositeState.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.Collections;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.aihelper.AiHelperStyle;
import t3.eldanex.gui.aihelper.PromptUtils;
import t3.eldanex.gui.aihelper.service.AiEvents;
import app.utils.NamedThread;
import app.utils.document.FieldType;
import t3.utils.export.ItemLabel;
import t3.utils.export.SqlColumnMapping;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyleRangeApplier;

public class AiHelpComposite extends org.eclipse.swt.widgets.Composite implements t3.utils.session.SessionRestorer {

	public static final String SETTINGS_REVIEW_HINT = "To continue, please review and correct your proxy settings and AI Helper configuration.";
	private static final String AI_HELPER_TITLE = "AI Helper";
	
	private static final String COMPOSITE_NAME = "AiHelpComposite";
	
	/**
	 * Shared by the toolbar's MouseEnter listener, which sets it as the toolbar cursor.
	 */
	protected final org.eclipse.swt.graphics.Cursor waitCursor = new org.eclipse.swt.graphics.Cursor(Display.getDefault(), org.eclipse.swt.SWT.CURSOR_HAND);
	private final ConversationView conversationView;
	private final PromptDataPanel dataSource;
	private final PromptInput promptInput;
	private final org.eclipse.swt.widgets.Composite contentArea;
	/**
	 * Maps each PromptDataKey to the latest PromptDataInfo scanned for it. It is never cleared on
	 * rescan, so a fresh scan can merge in the field selection of the entry it replaces.
	 */
	final java.util.Map promptDataByKey = new java.util.HashMap();
	private final Object caller;
	/**
	 * Random per panel. It is passed to the Langchain4j service and sent with
	 * AiEvents.notifyClosed when the panel is disposed.
	 */
	private final String instanceId = java.util.UUID.randomUUID().toString();

	/**
	 * Connection id of the current source. It is taken from the first scanned connection when
	 * still null, and saved under "uuid" in the session state.
	 */
	java.util.UUID uuid = null;
	/**
	 * Written by the worker thread in requestAnswer just before showAnswer reads it on the UI
	 * thread.
	 */
	String answer;
	java.util.function.Consumer callback;
	Runnable onClose;
	private t3.utils.connman.ServerConnection currentConnection = null;

	private org.eclipse.swt.widgets.ToolBar toolBar;
	private org.eclipse.swt.widgets.Label titleLabel;
	private org.eclipse.swt.widgets.ToolItem popButton, closeButton;

	private java.util.List<t3.eldanex.gui.aihelper.model.PromptDataInfo> promptDataInfos = new java.util.ArrayList();
	private ExportOptionsPage popOutHelper;
	private boolean poppedOut = false;
	t3.eldanex.gui.aihelper.service.CollectionConfig aiService;
	t3.eldanex.gui.aihelper.model.PromptDataSet promptData;
	/**
	 * Set by rebuildPromptData so the next ensurePromptData rebuilds promptData from the newly
	 * collected infos instead of keeping the old set.
	 */
	private boolean promptDataStale = false;

	@SuppressWarnings("unchecked")
	AiHelpComposite(CompositeState state, t3.utils.session.TabContext tabContext) {
		// Restoring constructor. The delegated constructor builds every widget and the service
		// first, so the saved values below can be pushed into promptInput and dataSource.
		this((org.eclipse.swt.widgets.Composite) tabContext.get("parent"),
				(java.util.function.Consumer) tabContext.get("callback"),
				(Runnable) tabContext.get("onClose"),
				tabContext.get("caller"));
		var s = (String) state.get("question");
		if (org.apache.commons.lang3.StringUtils.isNotBlank(s)) {
			promptInput.setQuestion(s);
		} else {
			promptInput.clearQuestion();
		}
		// A null uuid is allowed here; scanCollection then fills it from the first connection it
		// scans.
		uuid = (java.util.UUID) state.get("uuid");
		dataSource.setUuid(uuid);

		var database = (String) state.get("database");
		// The state stores one database name and a list of collection names, so every restored
		// CollectionSource shares that database and the restored uuid.
		if (database != null) {
			((java.util.List<String>) state.get("collections"))
					.forEach(collection -> dataSource.getCollections().add(new t3.utils.export.collection.CollectionSource(uuid, database, collection)));
		}
		// Conversation items are set only once DisplayDpi reports the panel ready, not during
		// construction.
		DisplayDpi.runWhenReady(this, () -> {
			var conversations = ((java.util.List<java.util.Map>) state.get("conversations"));
			if (null != conversations) {
				var conversationItems = quoteUnformattedMessages(state, conversations.stream()
						.map(t3.eldanex.gui.aihelper.model.ChatMessage::fromMap)
						.toList());
				conversationView.setItems(conversationItems);
			}
		});
		// An empty map is what toState writes when no prompt data existed, so it is skipped rather
		// than parsed.
		var pd = (java.util.Map) state.get("promptDataInfo");
		if (null != pd && !pd.isEmpty()) {
			promptData = t3.eldanex.gui.aihelper.model.PromptDataSet.fromMap(pd);
			promptDataInfos.addAll(promptData.getInfos());
			promptDataInfos.forEach(e -> promptDataByKey.put(e.getKey(), e));
		}

		// Rescans only when AppSettings is enabled; otherwise the restored infos stand until a
		// scan is requested.
		if (t3.utils.settings.AppSettings.getInstance().isEnabled()) {
			rebuildPromptData();
		}
		dataSource.refreshData();
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<t3.eldanex.gui.aihelper.model.ChatMessage> quoteUnformattedMessages(CompositeState state, java.util.List<t3.eldanex.gui.aihelper.model.ChatMessage> conversations) {
		// migration for version < 3 where unformatted messages were not quoted in backtick code marks
		if (state.getVersion() < 3) {
			// peek changes the messages in place, so the returned list holds the same objects. For
			// example, the text hello becomes ``` newline hello newline ```.
			conversations = conversations.stream().peek(message -> {
				if (!message.isFormatted())
					message.setText("```\n" + message.getText() + "\n```");
			}).collect(Collectors.toList());
		}
		return conversations;
	}

	public AiHelpComposite(org.eclipse.swt.widgets.Composite parent, java.util.function.Consumer consumer, Runnable onClose, Object caller) {
		super(parent, org.eclipse.swt.SWT.NONE);
		// Tells AiEvents this instance is gone, keyed by instanceId.
		addListener(org.eclipse.swt.SWT.Dispose, event -> {
			AiEvents.notifyClosed(instanceId);
		});

		addPaintListener(event -> DisplayDpi.drawSmoothBorder(event.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_GRAY))));
		callback = consumer;
		this.onClose = onClose;
		this.caller = caller;
		// Initialize AI service (provider-aware)
		initAiService();
		setLayout(GridLayoutBuilder.create().setColumns(1).margins(1, 1).spacing(0, 0).build());
		setLayoutData(GridDataBuilder.create().grab(true, true).build());

		contentArea = new org.eclipse.swt.widgets.Composite(this, SWT.NONE);
		contentArea.setLayout(GridLayoutBuilder.create().setColumns(1).spacing(0, 0).build());
		contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		// Creation order fixes the order in the single-column grid: header, conversation, data
		// source panel, prompt input.
		createHeader();

		conversationView = new ConversationView(contentArea, this::notifyChanged, consumer, caller);
		conversationView.setLayout(t3.utils.widgets.GridLayoutBuilder.create().build());
		conversationView.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		conversationView.setHeaderVisible(false);

		DisplayDpi.applyTheme(contentArea);
		dataSource = createDataSource();
		// Negative margins pull the data source panel outward; the bottom margin of -5 tightens it
		// against the prompt input below.
		dataSource.setLayout(GridLayoutBuilder.create().extendedMargins(-1, -1, -1, -5).build());
		dataSource.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.END).grab(true, false).build());

		promptInput = createPromptInput();
		promptInput.setLayout(t3.utils.widgets.GridLayoutBuilder.create().build());
		promptInput.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		// Registered with this panel as owner. Any network settings change builds a new service
		// and redraws conversation and input.
		t3.utils.settings.network.NetworkSettings.getInstance().addListener(event -> {
			reinitializeService();
			refreshViews();
		}, this);
		// Same reaction for AI settings, but failures are logged so that one bad listener run does
		// not propagate.
		t3.utils.settings.stores.AiSettingsStore.getInstance().addListener(event -> {
			try {
				reinitializeService();
				refreshViews();
			} catch (Exception e) {
				org.pmw.tinylog.Logger.error("Exception during execution of property change listener of AISettingsStore");
				org.pmw.tinylog.Logger.error(e);
			}
		}, this);


		// Runs last, because it calls promptInput.updateState and may read dataSource, both only
		// set just above.
		reinitializeService();
	}

	/**
	 * Returns a panel restored through SessionRestorer if one is available. Otherwise it builds a
	 * fresh one and calls initialize, so the opened event is logged only for new panels.
	 */
	public static AiHelpComposite create(org.eclipse.swt.widgets.Composite parent, java.util.function.Consumer callback, Runnable onClose, Object caller) {
		var params = new t3.utils.session.TabContext("parent", parent, "callback", callback, "onClose", onClose, "caller", caller);
		var state = (AiHelpComposite) t3.utils.session.SessionRestorer.restore(AiHelpComposite.class, params);
		if (state == null) {
			var composite = new AiHelpComposite(parent, callback, onClose, caller);
			composite.initialize();
			return composite;
		}
		return state;
	}

	/**
	 * Called on a newly built panel only, not on a restored one.
	 */
	void initialize() {
		t3.utils.telemetry.TelemetryLogger.INSTANCE.logAiHelperOpened(PromptUtils.getCallerId(caller));
	}

	/**
	 * Key under which this panel's state is stored as part of an enclosing state.
	 */
	public static String getSubordinateStateKey() {
		return "aiHelpComposite";
	}

	/**
	 * Chooses the Langchain4j service only when the migration flag is on and the environment has
	 * the AI_HELPER_PLUS feature, and enables it unless PromptUtils reports legacy mode; in every
	 * other case DefaultAiService is used. Each call replaces aiService with a new instance.
	 */
	private void initAiService() {

		t3.utils.settings.stores.AiSettingsStore aiSettings = t3.utils.settings.stores.AiSettingsStore.getInstance();

		if (app.utils.FeatureFlags.AI_HELPER_LANGCHAIN4J_MIGRATION.isEnabled() && app.utils.AppEnvironment.hasFeature(app.utils.AppFeature.AI_HELPER_PLUS)) {
			// Langchain4J implementation
			aiService = new t3.eldanex.gui.aihelper.service.AiServiceLangchain4j(aiSettings, instanceId);
			aiService.setEnabled(!PromptUtils.isLegacyMode());
		} else {
			aiService = new t3.eldanex.gui.aihelper.service.DefaultAiService(aiSettings);
		}
	}


	/**
	 * The second callback runs when the panel's source changes: it refreshes the source label,
	 * rescans if AppSettings is enabled, then tells listeners.
	 */
	private PromptDataPanel createDataSource() {
		return new PromptDataPanel(contentArea, caller, currentConnection,
				this::notifyChanged, () -> {
			updateSourceLabel();

			if (t3.utils.settings.AppSettings.getInstance().isEnabled()) {
				rebuildPromptData();
			}

			notifyChanged();
		});
	}

	/**
	 * Creates the close item; showPoppedOut calls this again after showPoppedIn has disposed the
	 * previous one.
	 */
	private void addCloseButton(org.eclipse.swt.widgets.ToolBar toolbar) {
		closeButton = new org.eclipse.swt.widgets.ToolItem(toolbar, org.eclipse.swt.SWT.PUSH);
		closeButton.setImage(t3.utils.gui.ColorImages.load(ThemeSettings.INSTANCE.getIconPath() + "Close.png"));
		closeButton.addListener(org.eclipse.swt.SWT.Selection, event -> onClose.run());
	}

	/**
	 * Passed to ExportOptionsPage as its first callback. It sets poppedOut to true, shows the
	 * pop-in icon, removes the close button if it still exists and shows the caller's title.
	 */
	private void showPoppedIn() {
		poppedOut = true;
		popButton.setImage(ColorPalette.getImage(IconKey.TabPopIn));
		popButton.setToolTipText("Pop in");
		if (!DisplayDpi.isDisposed(closeButton))
			closeButton.dispose();

		titleLabel.setText(PromptUtils.getCallerTitle(caller));
	}

	/**
	 * Second ExportOptionsPage callback. It sets poppedOut to false, restores the pop-out icon and
	 * a new close button, and puts back the plain title.
	 */
	private void showPoppedOut() {
		this.poppedOut = false;
		popButton.setImage(ColorPalette.getImage(IconKey.TabPopOut));
		popButton.setToolTipText("Pop out");
		addCloseButton(toolBar);
		titleLabel.setText(AI_HELPER_TITLE);
	}

	public boolean isPoppedOut() {
		return poppedOut;
	}

	public void refreshAiHelper() {
		popOutHelper.refreshAiHelper();
	}

	public void refresh() {
		aiService.refresh();
	}

	private void refreshViews() {
		conversationView.refreshItems();
		promptInput.refresh();
	}

	/**
	 * Used when the prompt configuration is requested. If a collection has no scanned info yet,
	 * input is disabled while all collections are rescanned, and the dialog opens on the UI thread
	 * once every scan finishes.
	 */
	private void openPromptConfigWhenReady() {
		if (hasPendingScans()) {
			promptInput.setInputEnabled(false);
			promptInput.setButtonEnabled(false);
			scanCollections()
					.thenRun(() -> DisplayDpi.runInUi(() -> {
						// Check if the composite has been disposed from UI thread
						if (DisplayDpi.isDisposed(this))
							return;
						openPromptConfigDialog();
						promptInput.setInputEnabled(true);
						promptInput.setButtonEnabled(true);
					}))
					.exceptionally(e -> {
						// A failed scan is logged and shown in an error dialog on the UI thread.
						org.pmw.tinylog.Logger.error(e);
						DisplayDpi.runInUi(() -> MessageDialogs.openError(getShell(), "Error", e));
						return null;
					});
		} else {
			openPromptConfigDialog();
		}
	}

	/**
	 * Three guards: any unscanned collection (hasUnscannedCollections already shows its own
	 * error), no scanned keys at all, or no fields in any collection. Each one ends the call
	 * before the dialog opens.
	 */
	private void openPromptConfigDialog() {
		if (hasUnscannedCollections()) {
			return;
		}

		var shell = contentArea.getShell();

		if (promptDataByKey.isEmpty()) {
			MessageDialogs.openWarning(shell, "Source configuration", "Source configuration is invalid");
			return;
		}

		ensurePromptData();
		// Check whether all collections have no fields (empty)
		if (promptData.getInfos().stream().allMatch(c -> c.getFields().isEmpty())) {
			MessageDialogs.openWarning(getShell(),
					"No fields available",
					"There are no fields available in the selected collections to configure prompt data.");
			return;
		}

		// The dialog is given a copy of promptData, in both the data argument and the final
		// argument, not the stored set itself.
		var orig = promptData.copy();
		new PromptConfigDialog(this, contentArea.getShell(), orig, this::showPromptPreview, orig).open();

		promptInput.focus();
	}

	/**
	 * Builds promptData lazily from promptDataInfos. It keeps the existing set unless none exists
	 * or rebuildPromptData marked it stale.
	 */
	private void ensurePromptData() {
		if (promptData != null && !promptDataStale) {
			return;
		}

		promptData = new t3.eldanex.gui.aihelper.model.PromptDataSet(promptDataInfos);
		// Newly built state is not stale
		promptDataStale = false;
	}

	/**
	 * Builds the preview from the caller's prompt header plus the set's summary, while
	 * buildSystemPrompt uses the suffix, then appends the current question after a blank line.
	 */
	private void showPromptPreview(t3.eldanex.gui.aihelper.model.PromptDataSet promptData) {
		var promptSuffix = promptData.getSummary();
		var promptHeader = PromptUtils.getPromptHeader(caller.getClass());
		var fullPrompt = new com.azure.ai.openai.models.ChatRequestSystemMessage(promptHeader + promptSuffix);
		t3.utils.connman.ai.ProviderInfo provider = t3.utils.settings.stores.AiSettingsStore.getInstance().getProvider();
		new MessagePreviewDialog(getShell(),
				"The following prompt will be sent to " + provider.getProviderName() + " to generate a query based on your input ",
				fullPrompt.getContent() + "\n\n" + promptInput.getQuestion()).open();
	}

	private PromptInput createPromptInput() {
		return new PromptInputPanel(this, contentArea, this::askQuestion, this::notifyChanged, this::openPromptConfigWhenReady);
	}

	/**
	 * Header row with two columns: a title label that grabs extra width, and a toolbar with
	 * Configure, pop and close items.
	 */
	private void createHeader() {
		org.eclipse.swt.widgets.Composite header = new org.eclipse.swt.widgets.Composite(contentArea, org.eclipse.swt.SWT.NONE);
		header.setBackground(headerBackground());
		header.setLayout(GridLayoutBuilder.fillDefaults().setColumns(2).margins(6, 6).build());
		header.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		header.addPaintListener(event -> {
			DisplayDpi.drawSmoothBorder(event.gc, header, AiHelperStyle.HEADER_GRADIENT, false, true, false, false);
		});
		titleLabel = new org.eclipse.swt.widgets.Label(header, org.eclipse.swt.SWT.BEGINNING);
		titleLabel.setText(AI_HELPER_TITLE);
		titleLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		
		titleLabel.setBackground(headerBackground());
		// Relayouts the header on every title repaint, so a title change such as the caller title
		// after pop-out gets its space.
		titleLabel.addPaintListener(event -> titleLabel.getParent().layout(true, true));
		DisplayDpi.applyHeaderFont(titleLabel);
		toolBar = (org.eclipse.swt.widgets.ToolBar)t3.utils.widgets.TextFactory.toolBarFactory.create(header);
		toolBar.setBackground(headerBackground());
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().build());

		var configItem = new org.eclipse.swt.widgets.ToolItem(toolBar, org.eclipse.swt.SWT.PUSH);
		configItem.setImage(ColorPalette.getImage(IconKey.CogWheel));
		configItem.setToolTipText("Configure");
		configItem.addSelectionListener(new ConfigureListener(this));

		popButton = new org.eclipse.swt.widgets.ToolItem(toolBar, org.eclipse.swt.SWT.PUSH);
		popButton.setImage(ColorPalette.getImage(IconKey.TabPopOut));
		popButton.setToolTipText("Pop out");
		
		addCloseButton(toolBar);

		// Hand cursor while the mouse is over the toolbar
		toolBar.addListener(org.eclipse.swt.SWT.MouseEnter, event -> {
			toolBar.setCursor(waitCursor);
		});
		// Wires pop-out state to showPoppedIn and showPoppedOut. When the caller is an SWT
		// Composite, disposing it also closes any popped-out window.
		popOutHelper = new ExportOptionsPage(contentArea, AI_HELPER_TITLE, this::showPoppedIn, this::showPoppedOut);
		if (caller instanceof Composite)
			((Composite) caller).addListener(SWT.Dispose, event -> popOutHelper.closeWindow());

		// Toggles according to poppedOut, then always runs onClose and relayouts this panel.
		popButton.addListener(org.eclipse.swt.SWT.Selection, event -> {

			if (!poppedOut) {
				popOutHelper.popOut(getDisplay());
			} else {
				popOutHelper.popIn();
			}
			onClose.run();
			layout(true, true);
		});
	}

	public void setSpacing(int spacing) {
		conversationView.setSpacing(spacing);
	}


	final void openSettings() {
		t3.utils.telemetry.TelemetryLogger.INSTANCE.logAiHelperSettingsOpened(PromptUtils.getCallerId(caller));
		t3.utils.gui.dialogs.settings.SettingsNavigator.open(getShell(), t3.utils.gui.dialogs.settings.pages.SettingsPage.AIHELPER);
	}

    /**
     * Replaces the service with a new instance from initAiService. If a connection is known, it
     * points the service at that connection and the database of the first listed collection. The
     * service is then reset, refreshed only while this panel is visible, and the input state is
     * updated.
     */
    private void reinitializeService() {
		initAiService();
		if (currentConnection != null) {
			var collections = dataSource.getCollections();
			aiService.setSource(currentConnection, ((t3.utils.export.collection.CollectionSource) collections.get(0)).getDatabase());
		}
		this.aiService.reset();
		if (this.isVisible()) {
			aiService.refresh();
		}
		promptInput.updateState();
	}

    /**
     * Opens each collection's connection and starts its scan with one shared field tree.
     * currentConnection ends as the connection of the last collection. allOf completes when every
     * scan future completes, and completes exceptionally if any one fails.
     */
    private java.util.concurrent.CompletableFuture scanCollections() {
		var futures = new java.util.ArrayList();
		var fieldTree = PromptUtils.newFieldTree();
		for (var collection : (java.util.List<t3.utils.export.collection.CollectionSource>) dataSource.getCollections()) {
			currentConnection = MainWindow.getInstance().getConnections().openConnection(collection.getConnectionId(), false);
			dataSource.setConnection(currentConnection);
			var future = scanCollection(collection, fieldTree);
			futures.add(future);
		}
		return java.util.concurrent.CompletableFuture.allOf((java.util.concurrent.CompletableFuture[]) futures.toArray(new java.util.concurrent.CompletableFuture[0]));
	}

	/**
	 * Starts a fresh scan of every collection without waiting for it. promptDataInfos is replaced
	 * by an empty list that the scan callbacks refill, and promptDataStale makes the next
	 * ensurePromptData rebuild from that list.
	 */
	private void rebuildPromptData() {
		var fieldTree = PromptUtils.newFieldTree();
		promptDataInfos = new java.util.ArrayList();
		// Mark prompt data as stale; it will be rebuilt on demand from collected infos
		promptDataStale = true;
		for (var collection : (java.util.List<t3.utils.export.collection.CollectionSource>) dataSource.getCollections()) {
			currentConnection = MainWindow.getInstance().getConnections().openConnection(collection.getConnectionId(), false);
			dataSource.setConnection(currentConnection);
			scanCollection(collection, fieldTree);
		}
		promptInput.updateState();
		notifyChanged();
	}

	/**
	 * Reads the collection with ExportJob using the current connection. For each result handed to
	 * the callback, it derives column hints and stores a PromptDataInfo under a key made of
	 * connection id, name, database and collection.
	 */
	private java.util.concurrent.CompletableFuture scanCollection(t3.utils.export.collection.CollectionSource collection, t3.eldanex.gui.fieldtree.FieldTree fieldTree) {
		if (uuid == null) {
			uuid = currentConnection.getId();
			dataSource.setUuid(uuid);
		}

		var request = collection.createScanRequest(currentConnection, fieldTree);

		var extractor = new t3.utils.export.collection.ExportJob();
		return extractor.execute(request, (document, field, count) -> {
			var weightedFields = collectColumnHints((app.utils.document.Document2) document);
			var key = new t3.eldanex.gui.aihelper.model.PromptDataKey(collection.getConnectionId(), collection.getName(), collection.getDatabase(), collection.getCollection());
			var info = new t3.eldanex.gui.aihelper.model.PromptDataInfo(key, weightedFields);

			// Carries the field selection of an earlier info for the same key into the new one, so
			// a rescan keeps what the user had enabled.
			if (promptDataByKey.get(key) != null) {
				PromptUtils.mergeInto(info, ((t3.eldanex.gui.aihelper.model.PromptDataInfo) promptDataByKey.get(key)).isEnabled(true));
			}

			promptDataByKey.put(key, info);
			// The list gets the info only if contains finds no equal entry, while the map always
			// takes the newest info for the key.
			if (!promptDataInfos.contains(info))
				promptDataInfos.add(info);
		}, null);
	}

	/**
	 * Walks all fields breadth first: pop takes from the front and children are appended at the
	 * back, so top-level fields come before nested ones. For each field, the type with the largest
	 * weight is chosen; on a tie the earlier entry stays. For example, weights 0.7 and 0.3 yield
	 * the first type. A field with no weighted types adds no hint, but its children are still
	 * walked.
	 */
	private java.util.List collectColumnHints(app.utils.document.Document2 document) {
		java.util.Deque fields = new java.util.ArrayDeque<>(document.getChildren());

		var hints = new java.util.ArrayList<t3.eldanex.gui.aihelper.model.ColumnHint>();
		while (!fields.isEmpty()) {
			var field = (app.utils.document.DocumentField) fields.pop();
			java.util.List types = SqlColumnMapping.getWeightedTypes(field);
			java.util.Map.Entry highestWeight = null;
			for (java.util.Map.Entry e : (java.util.List<java.util.Map.Entry>) types) {
				if (highestWeight == null) {
					highestWeight = e;
				} else if ((double) e.getValue() > (double) highestWeight.getValue()) {
					highestWeight = e;
				}
			}

			var path = field.getPathPrefix();

			if (null != highestWeight) {
				hints.add(new t3.eldanex.gui.aihelper.model.ColumnHint(path, ((FieldType) highestWeight.getKey()).toString()));
			}

			if (field.isContainer()) {
				fields.addAll(field.getChildren());
			}
		}
		return hints;
	}

	/**
	 * Stops if the environment refuses the AI_HELPER feature. Otherwise it logs the question and,
	 * as in openPromptConfigWhenReady, waits for missing scans with input disabled before sending.
	 */
	private void askQuestion() {
		if (!app.utils.AppEnvironment.requestFeature(getShell(), app.utils.AppFeature.AI_HELPER)) {
			return;
		}

		t3.utils.telemetry.TelemetryLogger.INSTANCE.logAiHelperAskQuestion(PromptUtils.getCallerId(caller));
		
		if (hasPendingScans()) {
			promptInput.setInputEnabled(false);
			promptInput.setButtonEnabled(false);
			scanCollections()
					.thenRun(() -> DisplayDpi.runInUi(() -> {
						// Check if the composite has been disposed from UI thread
						if (DisplayDpi.isDisposed(this))
							return;
						sendQuestion();
						promptInput.setInputEnabled(true);
						promptInput.setButtonEnabled(true);
					}))
					.exceptionally(e -> {
						org.pmw.tinylog.Logger.error(e);
						DisplayDpi.runInUi(() -> MessageDialogs.openError(getShell(), "Error", e));
						return null;
					});
		} else {
			sendQuestion();
		}
	}

	/**
	 * Clears input state first, then returns early when a collection is unscanned, the question is
	 * blank, no collection has any enabled field, or the request carries a column filter with no
	 * columns. Each early return except the first re-enables Send. Otherwise it shows the
	 * question, clears the input, marks the chat busy and starts the request.
	 */
	private void sendQuestion() {
		promptInput.resetInput();

		if (hasUnscannedCollections()) {
			return;
		}

		String question = promptInput.getQuestion();
		if (org.apache.commons.lang3.StringUtils.isBlank(question)) {
			promptInput.setSendEnabled(true);
			return;
		}

		ensurePromptData();
		// True when, for every collection, isEnabled(true) gives an empty result, so no field
		// would be described to the service.
		var noFieldsSelected = promptData.getInfos().stream().allMatch(c -> c.isEnabled(true).isEmpty());
		String prompt = buildSystemPrompt();
		t3.eldanex.gui.aihelper.model.QuestionRequest request = new t3.eldanex.gui.aihelper.model.QuestionRequest()
				.withSystemPrompt(prompt)
				.withQuestion(question);
		boolean noCollectionSelected = request.getColumnFilter() != null && request.getColumnFilter().getColumns().isEmpty();

		if (noFieldsSelected || noCollectionSelected) {
			promptInput.setSendEnabled(true);
			return;
		}

		conversationView.addItem(new t3.eldanex.gui.aihelper.model.ChatMessage(question, true));
		promptInput.setQuestion("");
		conversationView.setBusy(true);
		requestAnswer(request);
	}

	@org.jetbrains.annotations.NotNull
	private String buildSystemPrompt() {
        String promptSuffix = promptData.getSuffix();
        String promptHeader = PromptUtils.getPromptHeader(caller.getClass());
		return promptHeader + promptSuffix;
	}

	/**
	 * Calls the service off the UI thread. An empty error string means success; any exception
	 * fills it and routes the outcome to showError instead of showAnswer. Both of these post back
	 * to the UI thread.
	 */
	private void requestAnswer(t3.eldanex.gui.aihelper.model.QuestionRequest request) {
		new NamedThread(() -> {
			String result = null;
			String error = "";
			try {
				result = this.aiService.ask(request);
			} catch (java.io.UncheckedIOException e) {
				// An UncheckedIOException gets the settings hint appended. If its message names a
				// Netty NotSslRecordException, the whole text is replaced by a secure-connection
				// message.
				error = e.getMessage();
				error += "\nTo continue, please review and correct your proxy settings and AI Helper configuration.";
				// UncheckedIOException thrown when couldn't establish secure connection
				if (e.getMessage().contains("io.netty.handler.ssl.NotSslRecordException")) {
					error = "Secure connection failed: To continue, please review and correct your proxy settings and AI Helper configuration.";
				}
			} catch (Exception e) {
				// Falls back to the exception's toString when it has no message, so the error is
				// never empty on this path.
				error = java.util.Objects.toString(e.getMessage(), e.toString());
			} finally {
				if (!error.isEmpty()) {
					t3.utils.telemetry.TelemetryLogger.INSTANCE.logAiHelperError(
							PromptUtils.getCallerId(caller),
							error);
					showError(error);
				} else {
					this.answer = result;
					showAnswer();
				}
			}
		}, "AiHelpComposite::askOpenAI").start();
	}

	/**
	 * Runs later on the UI thread. The dialog and chat entry appear only if the panel still
	 * exists, and the busy state and Send button are reset under the same condition.
	 */
	private void showError(String message) {
		t3.utils.widgets.DisplayDpi.runInUiLater(() -> {
			if (!message.isEmpty()) {
				DisplayDpi.runIfNotDisposed(AiHelpComposite.this, () -> {
					MessageDialogs.openError(getShell(), "Something went wrong", message);
					conversationView.addItem(new t3.eldanex.gui.aihelper.model.ChatMessage(message, false));
				});
			}
			if (!isDisposed()) {
				conversationView.setBusy(false);
				promptInput.setSendEnabled(true);
			}
		});
	}

	private void showAnswer() {
		t3.utils.widgets.DisplayDpi.runInUiLater(() -> {
			if (!isDisposed()) {
                // A null answer shows as empty text. Otherwise the text is trimmed, unless the
                // Plus or Team branch below replaces it with PromptUtils.applyNames applied to the
                // answer, collections, source schema and caller.
                String message = null != answer ? answer.trim() : "";

                if (app.utils.AppEnvironment.getInstance().isPlus() || app.utils.AppEnvironment.getInstance().isTeam()) {
					message = t3.eldanex.gui.aihelper.PromptUtils.applyNames(answer, dataSource.getCollections(), getSourceDatabase(), caller);
				}

				conversationView.addItem(new t3.eldanex.gui.aihelper.model.ChatMessage(message, false));
				conversationView.setBusy(false);
				promptInput.setSendEnabled(true);

				promptInput.focus();
			}
		});
	}

	/**
	 * Lightens the theme's primary background by 6 per channel in dark mode. For example, the
	 * fallback 227,227,227 becomes 233,233,233, and it is unchanged in light mode.
	 */
	private org.eclipse.swt.graphics.Color headerBackground() {
		Color color = Theme.getColor("primary-background", ThemeColors.of(227, 227, 227));
		int offset = ThemeSettings.INSTANCE.isDark()? 6: 0;
		return ThemeColors.fromRgb(color.getRed() + offset, color.getGreen() + offset, color.getBlue() + offset);
	}

	/**
	 * Builds a label such as Source : db > schema > table, with missing parts left empty, and
	 * bolds the first 8 characters, "Source :".
	 */
	public void updateSourceLabel() {
		StyledString s = new StyledString();
		ItemLabel item = dataSource.getSourceItem();
		s.append("Source : ")
				.append(null != item.getDatabaseName() ? item.getDatabaseName() : "")
				.append(" > ")
				.append(null != item.getSchema() ? item.getSchema() : "")
				.append(" > ")
				.append(null != item.getTable() ? item.getTable() : "");
		StyleRange boldStyle = new StyleRange();
		boldStyle.start = 0;
		boldStyle.length = "Source :".length();
		boldStyle.fontStyle = SWT.BOLD;
		StyleRangeApplier.apply(s, boldStyle);
		conversationView.setHeader(s);
	}

	/**
	 * Returns the schema of the source item, which showAnswer passes to applyNames as the
	 * database.
	 */
	public String getSourceDatabase() {
		return dataSource.getSourceItem().getSchema();
	}

	/**
	 * Like hasPendingScans, but also shows an error naming the first unscanned collection and
	 * disables Send before returning true.
	 */
	private boolean hasUnscannedCollections() {
		for (var collection : (java.util.List<t3.utils.export.collection.CollectionSource>) dataSource.getCollections()) {
			if (!promptDataInfos.stream().anyMatch(c -> PromptUtils.matches(c.getKey(), collection))) {
				MessageDialogs.openError(getShell(), "Collection Scanning in progress",
						"The collection " + collection.getCollection() + " has still not been scanned.");
				promptInput.setSendEnabled(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Silent check: true as soon as one listed collection has no scanned info with a matching key.
	 */
	private boolean hasPendingScans() {
		for (var collection : (java.util.List<t3.utils.export.collection.CollectionSource>) dataSource.getCollections()) {
			if (promptDataInfos.stream().noneMatch(c -> PromptUtils.matches(c.getKey(), collection))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the connection id and points the service at the database. For a valid source, it
	 * resets the service, makes this the only collection, selects it in the data panel and rescans
	 * if AppSettings is enabled. Listeners are notified in every case.
	 */
	public void setSource(t3.utils.connman.ServerConnection connection, String database, String collection) {
		uuid = connection.getId();
		dataSource.setUuid(uuid);

		if (aiService != null && connection != null)
			aiService.setSource(connection, database);

		if (isValidSource(database, collection)) {
			if (aiService != null)
				aiService.reset();
			this.currentConnection = connection;
			dataSource.setConnection(currentConnection);
			var source = new t3.utils.export.collection.CollectionSource(connection.getId(), database, collection);
			dataSource.getCollections().clear();
			dataSource.getCollections().add(source);
			dataSource.setSelection(currentConnection, database, collection);

			if (t3.utils.settings.AppSettings.getInstance().isEnabled()) {
				rebuildPromptData();
			}

			promptInput.updateState();
		}

		notifyChanged();
	}

	/**
	 * Requires a database and a non-empty collection name; an empty database string still passes.
	 */
	private boolean isValidSource(String database, String collection) {
		return database != null && collection != null && !collection.isEmpty();
	}

    /**
     * Writes the keys the restoring constructor reads. uuid is written only when known. database
     * and collections are written only when the first collection has a database, and the database
     * saved is that of the first collection.
     */
    public CompositeState toState() {
		var map = new CompositeState();
		map.put("question", promptInput.getQuestionText());
		map.put("promptDataInfo", null != promptData ? promptData.toMap() : Collections.emptyMap());
		map.put("conversations", conversationView.getItems().stream()
				.map(t3.eldanex.gui.aihelper.model.ChatMessage::toMap)
				.collect(Collectors.toList()));

		if (uuid != null) {
			map.put("uuid", uuid);
		}
        java.util.List collections = dataSource.getCollections();
		if (!collections.isEmpty() && ((t3.utils.export.collection.CollectionSource) collections.get(0)).getDatabase() != null) {
			map.put("database", ((t3.utils.export.collection.CollectionSource) collections.get(0)).getDatabase());
            java.util.List<String> collectionList = (java.util.List<String>) ((java.util.List<t3.utils.export.collection.CollectionSource>) collections).stream()
					.map(t3.utils.export.collection.CollectionSource::getCollection)
					.collect(Collectors.toList());
			map.put("collections", collectionList);
		}
		return map;
	}

	/**
	 * Session save entry point; it returns the same map as toState.
	 */
	@Override
	public t3.utils.session.SettingsMap getState() {
		return toState();
	}
}
