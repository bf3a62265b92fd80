package t3.utils.export.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NameValueOption;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.export.MongoToolRun;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.export.sources.ImportSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.session.SettingsMap;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

/**
 * The part the BSON restore tabs share: the source row, the target connection, the mongorestore options, the
 * problems of the settings, and the Restore button that runs mongorestore and shows what it printed.
 */
abstract class BsonRestoreTab extends RestoreOptionsPage {

	final ImportSource source = new ImportSource(null);
	Label problemLabel;
	Button restoreButton;
	Text outputText;
	/**
	 * Kept from the last validation so that validate can answer from the same list the label
	 * shows.
	 */
	private List<String> problems = new ArrayList<>();

	BsonRestoreTab(Composite parent, String title) {
		super(parent, null);
		this.title = title;
		this.tabHolder = this::getTabItem;
		setTitle(title);
	}

	/**
	 * Builds the tab; the target connection (may be null) is set last, which also reads the options its
	 * mongorestore supports.
	 */
	protected void createContents(ServerConnection target) {
		setLayout(new GridLayout(1, false));
		// The options must exist before createOptionsPanel lays them out.
		addRestoreOptions();
		Composite sourceRow = new Composite(this, SWT.NONE);
		sourceRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createSourceControls(sourceRow);
		addTargetSection(this);
		Composite middle = new Composite(this, SWT.NONE);
		middle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		middle.setLayout(new GridLayout(2, false));
		createSourceContent(middle);
		createOptionsPanel(middle, -1, 4).setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
		Composite bottom = new Composite(this, SWT.NONE);
		bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bottom.setLayout(new GridLayout(2, false));
		problemLabel = new Label(bottom, SWT.WRAP);
		problemLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		restoreButton = new Button(bottom, SWT.PUSH);
		restoreButton.setText("Restore");
		restoreButton.addListener(SWT.Selection, e -> runRestore());
		outputText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData outputData = new GridData(SWT.FILL, SWT.FILL, true, false);
		outputData.heightHint = 100;
		outputText.setLayoutData(outputData);
		// Setting up the initial target must not mark a new or rebuilt tab as unsaved.
		suppressDirty = true;
		if (target != null) {
			setTarget(target);
		} else {
			// Without a target, the option states and problems are still computed. The label then
			// asks for a connection, and Restore starts disabled.
			refreshOptionStates();
			updateValidationState();
		}
		suppressDirty = false;
	}

	/**
	 * Fills the row above the target: the dump folder or archive to restore.
	 */
	protected abstract void createSourceControls(Composite row);

	/**
	 * Fills the area left of the options; empty by default.
	 */
	protected void createSourceContent(Composite area) {
		new Label(area, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * The problem of the source, or an empty text.
	 */
	protected abstract String getSourceProblem();

	/**
	 * Adds the arguments that name what is restored (--dir or --archive, namespaces).
	 */
	protected abstract void addSourceArguments(ToolOptions options);

	@Override
	public List getImportSources() {
		return List.of(source);
	}

	/**
	 * The tab's connection becomes the new target before its mongorestore is read.
	 */
	@Override
	public void connectionUpdated() {
		// The connection must be the target before reloadTargetSettings reads its mongorestore.
		setConnection(connection2);
		reloadTargetSettings();
		updateValidationState();
	}

	@Override
	public void updateValidationState() {
		// The problems are ordered: source, target, target warnings, mongorestore, oplog limit.
		// Only the first is shown, and any problem disables Restore.
		List<String> found = new ArrayList<>();
		String sourceProblem = getSourceProblem();
		if (!sourceProblem.isEmpty()) {
			found.add(sourceProblem);
		}
		if (connection2 == null) {
			found.add("Select the target connection");
		} else {
			found.addAll(getTargetWarnings());
			if (targetDefaults == null) {
				found.add("mongorestore is not available");
			}
		}
		String limitProblem = oplogLimitOption.getValidationMessage();
		if (!limitProblem.isEmpty()) {
			found.add(limitProblem);
		}
		problems = found;
		// This can run before the controls are built, so only the list is updated then.
		if (problemLabel != null && !problemLabel.isDisposed()) {
			problemLabel.setText(found.isEmpty() ? "" : found.get(0));
			restoreButton.setEnabled(found.isEmpty());
			problemLabel.getParent().layout(true);
		}
	}

	@Override
	public boolean validate() {
		updateValidationState();
		return problems.isEmpty();
	}

	@Override
	public boolean confirmClose() {
		return !dirty || MessageDialogs.confirm(getShell(), "Close " + title, "The settings of this restore are not saved. Close it anyway?");
	}

	@Override
	protected boolean isFileMode() {
		return !isArchiveMode();
	}

	/**
	 * Runs mongorestore with the chosen options on the target and shows what it printed.
	 */
	void runRestore() {
		// Validation passing guarantees a target and its mongorestore defaults below.
		if (!validate()) {
			return;
		}
		// The arguments go in this order: main options, user options, oplog options, then the
		// source arguments.
		ToolOptions options = new ToolOptions();
		for (Object option : getSelectedMainOptions()) {
			options.addOption((NameValueOption) option);
		}
		for (Object option : getSelectedUserOptions()) {
			options.addOption((NameValueOption) option);
		}
		for (Object option : getSelectedOplogOptions()) {
			options.addOption((NameValueOption) option);
		}
		addSourceArguments(options);
		// mongorestore runs on the UI thread. The window stays busy until it ends, and only an
		// IOException is shown in the tab.
		BusyIndicator.showWhile(getDisplay(), () -> {
			try {
				outputText.setText(MongoToolRun.run(targetDefaults, connection2.getSettings(), options));
				problemLabel.setText("Restore finished");
			} catch (IOException e) {
				Logger.warn(e, "mongorestore failed");
				outputText.setText(e.getMessage());
				problemLabel.setText("Restore failed");
			}
		});
		problemLabel.getParent().layout(true);
	}

	/**
	 * Writes the state every restore tab saves: title, target connection, source and ticked options.
	 */
	protected SettingsMap describe(SettingsMap state, String sourcePath) {
		writeState(state);
		if (connection2 != null) {
			state.put("connectionId", connection2.getId().toString());
		}
		state.put("source", sourcePath);
		// Each ticked option is saved as its text. restoreState splits that text at the first '='
		// to rebuild it.
		state.put("options", allOptions().filter(option -> option.isSelected())
				.map(option -> option.getOption().toString()).collect(Collectors.toList()));
		return state;
	}

	/**
	 * Takes over the saved state: the ticked options become the source's options (ticked again once the target's
	 * mongorestore is known); returns the saved target connection, or null.
	 */
	protected ServerConnection restoreState(SettingsMap state) {
		Object saved = state.get("options");
		if (saved instanceof List) {
			for (Object option : (List<?>) saved) {
				String text = String.valueOf(option);
				// Only the first '=' splits, so "--nsInclude=db.a=b" gives name "--nsInclude" and
				// value "db.a=b". Text without '=' becomes a flag.
				int equals = text.indexOf('=');
				source.getToolOptions().addOption(equals < 0 ? new NameValueOption(text)
						: new NameValueOption(text.substring(0, equals), text.substring(equals + 1)));
			}
		}
		Object id = state.get("connectionId");
		// The saved id may name a connection that no longer exists, which gives null.
		return id == null ? null : MainWindow.getInstance().getConnectionRegistry().getConnection(UUID.fromString(id.toString()), false);
	}

	/**
	 * Opens a restore tab in the main window's tab folder.
	 */
	static <T extends BsonRestoreTab> T open(Function<TabFolder, T> factory) {
		TabFolder folder = MainWindow.getInstance().getMainFolder();
		// The tab item exists before the tab, so the factory's tab can become its control.
		DockTabItem item = folder.getOwner().addNewTab(folder);
		T tab = factory.apply(folder);
		item.setControl(tab);
		item.setText(tab.getTitle());
		folder.setSelection(item);
		return tab;
	}
}
