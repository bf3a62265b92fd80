/*
 * Builds a modal About window whose title and header show the product name from AppEnvironment.
 * Below the header are name and value rows for the version, the licence, the Java runtime and
 * vendor, the SWT platform and version, and the operating system with its architecture. Callers go
 * through show, which opens the window; its single button closes it.
 */
package t3.utils.gui.dialogs.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppEnvironment;

/**
 * The Help > About dialog: the program's name and version, its licence and the platform it runs on.
 */
public class AboutDialog extends Dialog {

	/**
	 * Private, so the dialog is created only through show.
	 */
	private AboutDialog(Shell parent) {
		super(parent);
	}

	public static void show(Shell parent) {
		new AboutDialog(parent).open();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("About " + AppEnvironment.getProductName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: each addRow call fills one name cell and one value cell, so labels must be
		// added in pairs to keep the grid aligned.
		area.setLayout(new GridLayout(2, false));
		Label title = new Label(area, SWT.NONE);
		title.setText(AppEnvironment.getProductName());
		title.setFont(org.eclipse.jface.resource.JFaceResources.getHeaderFont());
		// The header spans both columns so the first row starts on a fresh line.
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		addRow(area, "Version:", AppEnvironment.getVersion().toVersionString());
		addRow(area, "Licence:", AppEnvironment.getLicense().getDisplayName());
		addRow(area, "Java:", System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		addRow(area, "SWT:", SWT.getPlatform() + " " + SWT.getVersion());
		addRow(area, "System:", System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + ")");
		return area;
	}

	private static void addRow(Composite area, String name, String value) {
		new Label(area, SWT.NONE).setText(name);
		Label label = new Label(area, SWT.NONE);
		label.setText(value);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
