package t3.utils.export.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.WizardPageBase;

/**
 * The import wizard page that picks the connection to import into: the page is complete once one is picked.
 */
class ImportConnectionPage extends WizardPageBase {
	ImportConnectionPage() {
		super("import_connection_page");
		setTitle("Target connection");
		setDescription("Select a connection in the connection tree and take it with Use Selected");
		// The page starts incomplete, so the wizard cannot go on until a connection is taken.
		setPageComplete(false);
	}

	@Override
	protected void createPageContents(Composite area) {
		area.setLayout(new GridLayout(1, false));
		// Completion follows each pick, and a null pick makes the page incomplete again.
		ConnectionSelectionHandler handler = new ConnectionSelectionHandler(picked -> setPageComplete(picked != null));
		new ConnectionLabelProvider(this, area, new ConnectionPickerCallback(handler), "import.connection", "No connection")
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
}
