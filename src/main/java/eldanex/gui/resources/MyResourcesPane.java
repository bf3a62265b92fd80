/*
 * Builds the "My resources" pane: a stack layout that swaps between an updating panel with a
 * spinner and the resource tree, plus toolbar items whose presence depends on feature flags.
 * initPane creates both controls and shows the tree. startRefresh shows the updating panel and
 * starts the sharing and tree loads, and a background thread returns to the tree once at least one
 * second has passed. Null notifications reach onServerNotification through the model listener and
 * stamp the refresh button's tooltip with the last update time. Visibility and pane sizes are
 * saved to AppSettings on every change.
 */
package eldanex.gui.resources;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.sharing.cache.SharedFolderCache;
import t3.sharing.team.SharingService;
import app.sharing.menu.ResourceContextMenu;
import t3.sharing.team.tree.ResourceModel;
import t3.sharing.team.tree.SortDirection;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.AnimatedImage;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.settings.AppSettings;
import t3.utils.time.TimeFormatter;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class MyResourcesPane extends BasePane {
	/**
	 * Settings key under which the pane sizes are stored and read back.
	 */
	private final String paneSizeKey = "myResourcesPaneSize";

	ResourceContextMenu resourceTree;

	/**
	 * Must stay non-null; otherwise onServerNotification never updates the timestamp or the
	 * tooltip text.
	 */
	protected Instant lastUpdated = Instant.now();
	/**
	 * Starts empty, so the refresh item shows no tooltip text until the first null/null
	 * notification.
	 */
	protected String refreshTooltip = "";
	protected ToolItem refreshItem;
	protected ToolItem manageAccessItem;
	private Spinner loadingSpinner;
	private Composite updatingPanel;

	/**
	 * Held in a field so that the same object registered with the model is the one later passed to
	 * removeListener.
	 */
	final BiConsumer<SortDirection, String> notificationHandler = this::onServerNotification;


	public MyResourcesPane(Composite composite, int style, MainWindow appWindow) {
		super(composite, style, appWindow);

		// A listener is added only if getResourceModel returns non-null at this point in
		// construction.
		registerNotificationListener();
	}

	@Override
	public String getTitle() {
		return "My resources";
	}

	@Override
	public void addToolbarItems() {
		// Items are appended in this order: Git repository, shared folder, manage access, and then
		// refresh, which is the only item that is always added.
		if (FeatureFlags.GIT_INTEGRATION.isEnabled()) {
			addGitRepositoryItem();
		}
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			addSharedFolderItem();

			manageAccessItem = new ToolItem(toolBar, SWT.PUSH);
			manageAccessItem.setToolTipText("Manage members rights for the folder");
			manageAccessItem.setImage(ColorPalette.getImage(IconKey.ManageAccessFolder));
			manageAccessItem.addSelectionListener(new ManageAccessListener(this));
			// Starts disabled; updateManageAccessItem enables it once a folder is selected in the
			// tree.
			manageAccessItem.setEnabled(false);

			relayoutToolbar();
		}

		addRefreshItem();
	}

	private void addRefreshItem() {
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setToolTipText(refreshTooltip);
		refreshItem.setImage(ColorPalette.getImage(IconKey.Refresh));
		refreshItem.addSelectionListener(new RefreshSelectionListener(this));

		relayoutToolbar();
	}

	private void addSharedFolderItem() {
		ToolItem sharedFolderItem = new ToolItem(toolBar, SWT.PUSH);
		sharedFolderItem.setToolTipText("Add a new shared folder");
		sharedFolderItem.setImage(ColorPalette.getImage(IconKey.TeamSharingAddFolder));
		// Pressing this item opens the help topic through HelpSelectionListener.
		sharedFolderItem.addSelectionListener(new HelpSelectionListener(this));

		relayoutToolbar();
	}

	private void addGitRepositoryItem() {
		ToolItem gitRepositoryItem = new ToolItem(toolBar, SWT.PUSH);
		gitRepositoryItem.setToolTipText("Add a new local repository");
		gitRepositoryItem.setImage(ColorPalette.getImage(IconKey.GitSharingFolder));
		gitRepositoryItem.addSelectionListener(new AddRepositoryListener(this));

		relayoutToolbar();
	}

	private void onServerNotification(SortDirection folder, String message) {
		// Only the null/null form is acted on, which is how startRefresh calls it; any call
		// carrying a folder or a message is ignored here.
		if (folder == null && message == null) {
			// The update is queued through DisplayDpi.asyncExecIfAlive against refreshItem, so the
			// tool item is touched from the UI queue.
			DisplayDpi.asyncExecIfAlive(refreshItem, () -> {
				if (FeatureFlags.TEAM_SHARING.isEnabled()) {
					if (lastUpdated != null) {
						lastUpdated = Instant.now();
						// The tooltip is rebuilt from scratch on each call: the fixed text
						// followed by the formatted current instant.
						refreshTooltip = "Refresh the My Resources pane\nLast updated: ";
						refreshTooltip += TimeFormatter.format(lastUpdated);
					}
					refreshItem.setToolTipText(refreshTooltip);

					Logger.debug("Server refreshed from the notification server.");
				}
			});
		}
	}

	public void refresh() {
		// Reloads the tree in place, without showing the updating panel or the spinner.
		resourceTree.reload();
	}

	final void startRefresh() {
		// Display.getCurrent returns the display only on the UI thread, so startRefresh must be
		// called there for the background thread below to post back.
		Display currentDisplay = Display.getCurrent();

		// Sets the updating panel as the top control and lays out the root before starting loads,
		// so the spinner is visible while they run.
		stackLayout.topControl = updatingPanel;
		getLayoutRoot().layout(true, true);
		loadingSpinner.start();
		// Start time used to enforce a minimum spinner display of one second.
		long t = System.currentTimeMillis();
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			SharingService.INSTANCE.retrieveInvitationsAndNotify();
			SharingService.INSTANCE.retrieveQuickSharesAndNotify();
			SharedFolderCache.INSTANCE.setCacheOutdated();
			// The cache is marked outdated first, and then the shared-folder fetch runs on the
			// common fork-join pool, off the UI thread.
			CompletableFuture.runAsync(SharedFolderCache.INSTANCE::getSharedFolders);
		}
		resourceTree.beginLoad();
		// Stamps the refresh tooltip with the current time.
		onServerNotification(null, null);

		new NamedThread(() -> {
			// Time elapsed since the start; for example, 300 ms elapsed gives a 700 ms sleep,
			// while 1200 ms elapsed skips the sleep.
			long l = System.currentTimeMillis() - t;
			if (l < 1000) {
				try {
					Thread.sleep(1000 - l);
				}
				catch (InterruptedException ex) {
					// An interrupt only shortens the wait; the panel is still swapped back below.
					Logger.debug("refresh animation interrupted in My resource tree.");
				}
			}
			// Stopping the spinner and relaying out are posted with asyncExec because both must
			// run on the UI thread, and are skipped if the display is already disposed.
			if (!currentDisplay.isDisposed()) {
				currentDisplay.asyncExec(() -> {
					loadingSpinner.stop();
					showTopControl(false);
				});
			}
		}, "refresh resource pane thread").start();
	}

	public void registerNotificationListener() {
		// Nothing is registered while the tree or its model is missing.
		if (getResourceModel() != null) {
			getResourceModel().addListener(notificationHandler);

			if (resourceTree != null) {
				// Detaches the handler when the tree is disposed, so the model stops calling into
				// this pane.
				resourceTree.addDisposeListener((DisposeEvent e) -> {
					if (getResourceModel() != null) {
						getResourceModel().removeListener(notificationHandler);
					}
				});
			}
		}
	}

	@Override
	public void initPane() {
		// The stack layout is created here and used by startRefresh and showTopControl, so neither
		// may run before initPane.
		stackLayout = new StackLayout();
		if (getPaneHost() != null) {
			getPaneHost().setLayout(stackLayout);
		}

		// Both controls are children of the pane host; showTopControl(false) then brings the tree
		// to the top.
		createUpdatingPanel(getPaneHost());
		createResourceTree(getPaneHost());

		showTopControl(false);
	}

	public void updateManageAccessItem() {
		if (resourceTree != null) {
			SortDirection folder = resourceTree.getSelectedFolder();

			if (manageAccessItem != null) {
				// Enabled for any selected folder. The tooltip says "view" when the folder reports
				// that it cannot be managed, and "manage" otherwise, including when nothing is
				// selected.
				manageAccessItem.setEnabled(folder != null);
				manageAccessItem.setToolTipText(
						folder != null && !folder.canManage() ? "View members rights for the folder" : "Manage members rights for the folder");
			}
		}
	}

	private void createUpdatingPanel(Composite parent) {

		updatingPanel = new Composite(parent, SWT.NONE);
		updatingPanel.setLayout(GridLayoutBuilder.create().build());
		updatingPanel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

		Composite spinnerParent = new Composite(updatingPanel, SWT.NONE);
		spinnerParent.setLayout(GridLayoutBuilder.create().setMargins(0, 0).setSpacing(0, 8).build());
		spinnerParent.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.CENTER).build());

		Composite spinnerComposite = new Composite(spinnerParent, SWT.NONE);
		spinnerComposite.setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());
		spinnerComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
		loadingSpinner = SpinnerFactory.create(spinnerComposite, SWT.NONE, AnimatedImage.Spinner16x16);

		Composite labelComposite = new Composite(spinnerParent, SWT.NONE);
		labelComposite.setLayout(GridLayoutBuilder.create().setMargins(0, 0).setSpacing(0, 0).build());
		labelComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		Label label = new Label(labelComposite, SWT.WRAP);
		label.setText("Updating latest resources. This operation may take a few seconds.");
		label.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
	}

	private void createResourceTree(final Composite parent) {
		// updateManageAccessItem is passed as a callback so the manage-access item follows changes
		// in the tree's selection.
		resourceTree = new ResourceContextMenu(appWindow, parent, this::updateManageAccessItem);
		// Background colours are applied later from the UI queue rather than during construction.
		resourceTree.getDisplay().asyncExec(() -> {
			DisplayDpi.setBackground(headerPanel, ThemeUtils.defaultBackground());
			DisplayDpi.setBackground(getHeaderLabel(), ThemeUtils.defaultBackground());
			DisplayDpi.setBackground(titlePanel, ThemeUtils.defaultBackground());
			DisplayDpi.setBackground(getTitleLabel(), ThemeUtils.defaultBackground());
			DisplayDpi.setBackground(toolBar, ThemeUtils.defaultBackground());
			DisplayDpi.setBackgroundFor(toolBar, ThemeUtils.defaultBackground(), ToolBar.class);
			DisplayDpi.setBackground(resourceTree, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
		});
		resourceTree.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	/**
	 * topControl may be one of 2 types: "Updating!" panel or resourceTree Composite
	 */
	private void showTopControl(boolean updating) {
		// Only the top control is chosen here; layout is skipped when the root is disposed, which
		// can happen when this runs from startRefresh's delayed asyncExec.
		if (updating) {
			stackLayout.topControl = updatingPanel;
		}
		else {
			stackLayout.topControl = resourceTree;
		}

		if (DisplayDpi.isDisposed(getLayoutRoot())) {
			return;
		}
		getLayoutRoot().layout(true, true);
	}

	/**
	 * return ResourceModel if not null
	 *
	 * @return ResourceModel
	 */
	public ResourceModel getResourceModel() {
		if (resourceTree != null && resourceTree.getModel() != null) {
			return resourceTree.getModel();
		}
		return null;
	}

	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		// Each visibility change is written to settings and saved immediately.
		AppSettings.getInstance().setResourcePaneVisible(isVisible);
		AppSettings.getInstance().save();
	}

	@Override
	public int[] getPaneSizes() {
		// The base class sizes are passed as the default value for when nothing is stored under
		// the key.
		return AppSettings.getInstance().getStore().getIntArray(paneSizeKey, super.getPaneSizes());
	}

	@Override
	public void setPaneSizes(int[] paneSizes) {
		super.setPaneSizes(paneSizes);
		// Stores the array as given and saves the settings on every call.
		AppSettings.getInstance().getStore().putIntArray(paneSizeKey, paneSizes);
		AppSettings.getInstance().save();
	}
}
