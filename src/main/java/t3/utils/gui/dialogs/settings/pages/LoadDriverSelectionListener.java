/*
 * Click handler that asks the owning DriverSettingsPanel to save the driver from the path
 * selector. When saveDriver returns true, it shows the driver's JAR file name and brings the
 * hidden last-file row into the layout. An IOException or SQLException becomes an error dialog
 * naming the driver and the path. A false result changes nothing here.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.io.IOException;
import java.sql.SQLException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.veltavio.JdbcDriver;
import t3.utils.gui.PathSelector;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Load button handler: loads the driver JAR of the path selector and, when it is valid, shows its file name as
 * the last file loaded.
 */
class LoadDriverSelectionListener extends SelectionAdapter {
	final DriverSettingsPanel owner;
	final PathSelector pathSelector;
	final JdbcDriver driver;
	final Label lastFileLabel;
	final GridData lastFileData;
	final Composite lastFileComposite;

	LoadDriverSelectionListener(DriverSettingsPanel owner, PathSelector pathSelector, JdbcDriver driver, Label lastFileLabel, GridData lastFileData, Composite lastFileComposite) {
		this.owner = owner;
		this.pathSelector = pathSelector;
		this.driver = driver;
		this.lastFileLabel = lastFileLabel;
		this.lastFileData = lastFileData;
		this.lastFileComposite = lastFileComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		try {
			if (owner.saveDriver(pathSelector, driver)) {
				lastFileLabel.setText(driver.getJarFileName());
				// Setting exclude to false makes GridLayout give the row space again, and
				// setVisible draws it. layout(true, true) then recomputes every descendant so the
				// new label width takes effect.
				lastFileData.exclude = false;
				lastFileComposite.setVisible(true);
				owner.contentComposite.layout(true, true);
			}
		} catch (IOException | SQLException e) {
			MessageDialogs.showError(owner.contentComposite.getShell(), "Cannot load driver", "The driver " + driver.getDisplayName() + " cannot be loaded from " + pathSelector.getPath(), e);
		}
	}
}
