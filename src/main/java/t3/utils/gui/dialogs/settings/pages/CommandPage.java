/*
 * Lays out a three-column page: a full-width label, then the command field with Execute and Copy
 * buttons, then a full-width wrapping result label. loadValues and saveValues read and write the
 * command under KEY, with "mongosh" when nothing is stored. runCommand starts the command with
 * --version on the calling thread and waits for it. It then puts the command's combined output, or
 * an error text, in the result label.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the IntelliShell: the command that starts the MongoDB shell ("mongosh" by default). Execute
 * runs it with --version and shows the answer; Copy puts the command on the clipboard.
 */
public class CommandPage extends SettingsPanel {

	/**
	 * The one settings key, shared by loadValues and saveValues.
	 */
	static final String KEY = "shell.command";

	Text commandText;
	private Label resultLabel;

	public CommandPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).spacing(10, 10).numColumns(3).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Label label = new Label(contentComposite, SWT.NONE);
		label.setText("MongoDB shell command:");
		label.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());
		addSearchableText(() -> new Pair<>("MongoDB shell command", label));
		commandText = new Text(contentComposite, SWT.BORDER);
		commandText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Button execute = new Button(contentComposite, SWT.PUSH);
		execute.setText("Execute");
		execute.addSelectionListener(new ExecuteSelectionListener(this));
		Button copy = new Button(contentComposite, SWT.PUSH);
		copy.setText("Copy");
		copy.addSelectionListener(new CopyTextSelectionListener(this));
		resultLabel = new Label(contentComposite, SWT.WRAP);
		resultLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(3, 1).create());
	}

	/**
	 * Runs the command with --version (for at most 10 seconds) and shows its output or why it failed.
	 */
	void runCommand() {
		// Splits on runs of whitespace so extra arguments pass through; example: "mongosh --quiet"
		// becomes mongosh, --quiet, --version.
		List<String> command = new ArrayList<>(List.of(commandText.getText().trim().split("\\s+")));
		command.add("--version");
		String result;
		try {
			// Standard error is merged into the output, so an error message the command prints
			// also appears in the label.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			if (process.waitFor(10, TimeUnit.SECONDS)) {
				// The output is read only after the process has finished.
				result = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim();
			} else {
				process.destroy();
				result = "The command did not finish within 10 seconds.";
			}
		} catch (IOException e) {
			result = "The command cannot be run: " + e.getMessage();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared when it threw.
			Thread.currentThread().interrupt();
			result = "Interrupted.";
		}
		resultLabel.setText(result);
		// Lays out the children again so the wrapping label resizes to the new text.
		contentComposite.layout(true, true);
	}

	String getResult() {
		return resultLabel.getText();
	}

	@Override
	protected void loadValues() {
		commandText.setText(AppSettings.getInstance().getStore().getString(KEY, "mongosh"));
	}

	@Override
	public void saveValues() {
		AppSettings.getInstance().set(KEY, commandText.getText().trim());
	}
}
