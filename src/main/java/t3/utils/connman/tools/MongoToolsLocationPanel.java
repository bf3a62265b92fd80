/*
 * Builds a two-column SWT panel with an explanatory label, two radio buttons and two path rows,
 * one for mongodump and one for mongorestore. Callers read and write the choice through the
 * ON_PATH and CUSTOM mode strings and the path getters and setters. The radio listeners and
 * setToolsMode both end in updateEnabled, so the path fields are enabled exactly while the custom
 * radio is selected.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.PathSelector;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Where the mongodump and mongorestore tools are taken from: found on the PATH, or at the paths given here
 * (the path fields are enabled only then).
 */
public class MongoToolsLocationPanel extends Composite {

	/**
	 * getToolsMode returns CUSTOM only while the custom radio is selected, and ON_PATH otherwise,
	 * even when neither radio has been selected yet.
	 */
	public static final String ON_PATH = "ON_PATH";
	public static final String CUSTOM = "CUSTOM";

	private final Button onPathButton;
	private final Button customButton;
	private final PathSelector dumpPath;
	private final PathSelector restorePath;

	public MongoToolsLocationPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(10, 10).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Label info = new Label(this, SWT.WRAP);
		info.setText("Backups and restores run the MongoDB database tools mongodump and mongorestore.");
		info.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		onPathButton = new Button(this, SWT.RADIO);
		onPathButton.setText("Use the tools found on the system PATH");
		onPathButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		customButton = new Button(this, SWT.RADIO);
		customButton.setText("Use the tools at these locations:");
		customButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		dumpPath = addPath("mongodump:");
		restorePath = addPath("mongorestore:");
		// The enabled state of the path fields is refreshed only by these events or by
		// setToolsMode, so a new panel keeps the fields' initial enabled state until one of them
		// happens.
		customButton.addListener(SWT.Selection, e -> updateEnabled());
		onPathButton.addListener(SWT.Selection, e -> updateEnabled());
	}

	/**
	 * Each call fills one grid row: a label in the first column and an editable selector in the
	 * second that grabs spare width; its dialog supplier opens a file-open dialog on this panel's
	 * shell.
	 */
	private PathSelector addPath(String text) {
		new Label(this, SWT.NONE).setText(text);
		PathSelector selector = PathSelector.builder(this, path -> {
		}, () -> new FileDialog(getShell(), SWT.OPEN).open()).editable(true).build();
		selector.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return selector;
	}

	private void updateEnabled() {
		dumpPath.setEnabled(customButton.getSelection());
		restorePath.setEnabled(customButton.getSelection());
	}

	/**
	 * Passing null selects the PATH mode, and both path fields are emptied.
	 */
	public void clear() {
		setToolsMode(null);
		dumpPath.clearPath();
		restorePath.clearPath();
	}

	public String getToolsMode() {
		return customButton.getSelection() ? CUSTOM : ON_PATH;
	}

	/**
	 * Selects the mode by name; any other value (null too) means the tools on the PATH.
	 */
	public void setToolsMode(String mode) {
		// Both radios are set explicitly, since setting a radio programmatically neither clears
		// its siblings nor fires a Selection event in SWT, hence the direct updateEnabled call.
		customButton.setSelection(CUSTOM.equals(mode));
		onPathButton.setSelection(!CUSTOM.equals(mode));
		updateEnabled();
	}

	public String getDumpToolPath() {
		return dumpPath.getPath();
	}

	public void setDumpToolPath(String path) {
		dumpPath.setPath(path);
	}

	public String getRestoreToolPath() {
		return restorePath.getPath();
	}

	public void setRestoreToolPath(String path) {
		restorePath.setPath(path);
	}
}
