package t3.utils.export.dialogs;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import t3.utils.gui.wizard.BaseWizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.view.ImportController;
import t3.utils.connman.ServerConnection;
import t3.utils.export.DocumentTransfer;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The import wizard: the format, then the file and target collection, then (for CSV) the CSV options with a
 * preview; finishing imports the file into the collection. A BSON dump folder or archive opens its restore tab,
 * where the collections, target and mongorestore options are chosen; a live SQL database opens the SQL migration tab.
 */
public class ImportWizard extends Wizard {
	private final ServerConnection connection;
	final ImportFormatPage formatPage = new ImportFormatPage();
	final ImportFilePage filePage;
	final ExportOptionsPage csvPage;
	/**
	 * Stays -1 until a finish imports; a BSON finish only opens a tab and leaves it at -1.
	 */
	private long imported = -1;

	public ImportWizard(ServerConnection connection, String database, String collection) {
		this.connection = connection;
		filePage = new ImportFilePage(database, collection);
		csvPage = new ExportOptionsPage(filePage);
		setWindowTitle("Import");
		setNeedsProgressMonitor(false);
	}

	/**
	 * Opens the import wizard for the connection; database and collection preset the target (either may be null).
	 */
	public static void open(Shell shell, ServerConnection connection, String database, String collection) {
		new BaseWizardDialog(shell, new ImportWizard(connection, database, collection)).open();
	}

	@Override
	public void addPages() {
		addPage(formatPage);
		addPage(filePage);
		addPage(csvPage);
		// A live SQL database is imported in the SQL migration tab: Next on that source closes the wizard and opens it.
		((WizardDialog) getContainer()).addPageChangingListener(e -> {
			if (e.getCurrentPage() == formatPage && formatPage.getSelectedFormat() == ImportType.SQL) {
				// Cancelling the change keeps the page in place. The migration tab opens
				// asynchronously, after the wizard has closed.
				e.doit = false;
				getShell().getDisplay().asyncExec(() -> ImportController.open(MainWindow.getInstance()));
				((WizardDialog) getContainer()).close();
			}
		});
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Only CSV goes on to the options page; for every other format the file page is the last
		// page.
		if (page == filePage && formatPage.getSelectedFormat() != ImportType.CSV) {
			return null;
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean canFinish() {
		ImportType format = formatPage.getSelectedFormat();
		// CSV can finish only once its options page is complete; the other formats need only the
		// file page.
		return filePage.isPageComplete() && (format == ImportType.JSON || format == ImportType.COLLECTION || filePage.isBson()
				|| format == ImportType.CSV && csvPage.isPageComplete());
	}

	@Override
	public boolean performFinish() {
		ImportType format = formatPage.getSelectedFormat();
		// A format tied to an app feature is refused if the feature check fails.
		if (format.getAppFeature() != null && !AppEnvironment.checkFeature(getShell(), format.getAppFeature())) {
			return false;
		}
		String source = filePage.fileText.getText().trim();
		if (format == ImportType.BSON_FOLDER) {
			// A BSON folder or archive imports nothing here: it opens the restore tab and closes
			// the wizard.
			ColorSelectionListener.open(connection, filePage.getFile());
			return true;
		}
		if (format == ImportType.BSON_ARCHIVE) {
			CollectionConfig.open(connection, filePage.getFile());
			return true;
		}
		MongoCollection<Document> target = connection.getDatabase(filePage.databaseText.getText().trim())
				.getCollection(filePage.collectionText.getText().trim());
		try {
			if (format == ImportType.COLLECTION) {
				// Splitting at the first dot matches the pattern checked on the file page, so the
				// database part is never empty.
				int dot = source.indexOf('.');
				imported = DocumentTransfer.copyCollection(connection.getDatabase(source.substring(0, dot)).getCollection(source.substring(dot + 1)).find(),
						target, filePage.replaceDuplicates.getSelection());
			} else {
				Path file = filePage.getFile();
				imported = format == ImportType.CSV ? DocumentTransfer.importCsv(file, csvPage.csvOptions, target)
						: DocumentTransfer.importJson(file, target);
			}
		} catch (Exception e) {
			Logger.warn(e, "Import of {} failed", source);
			MessageDialogs.showError(getShell(), "Import failed", e);
			return false;
		}
		Logger.info("Imported {} documents from {} into {}", imported, source, target.getNamespace());
		return true;
	}

	long getImportedCount() {
		return imported;
	}
}
