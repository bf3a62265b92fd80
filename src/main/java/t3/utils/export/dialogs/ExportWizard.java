package t3.utils.export.dialogs;

import java.io.IOException;
import java.nio.file.Path;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.wizard.Wizard;
import t3.utils.gui.wizard.BaseWizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import app.mongo.MongoDumpTool;
import app.utils.NameValueOption;
import t3.utils.common.files.resume.ResumePoint;
import t3.utils.connman.ServerConnection;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.MongoToolRun;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.tools.MongoDumpLauncher;

/**
 * The export wizard: writes the documents of a collection that match a query to a CSV or JSON file, another
 * collection or (through mongodump) a dump folder.
 */
public class ExportWizard extends Wizard {
	private final ServerConnection connection;
	final ExportSettingsPage settingsPage;
	private long exported = -1;

	public ExportWizard(ServerConnection connection, String database, String collection) {
		this.connection = connection;
		settingsPage = new ExportSettingsPage(connection, database, collection);
		setWindowTitle("Export");
	}

	/**
	 * Opens the export wizard for the connection; database and collection preset the source (either may be null).
	 */
	public static void open(Shell shell, ServerConnection connection, String database, String collection) {
		new BaseWizardDialog(shell, new ExportWizard(connection, database, collection)).open();
	}

	@Override
	public void addPages() {
		addPage(settingsPage);
	}

	@Override
	public boolean performFinish() {
		ExportSettingsPage page = settingsPage;
		Path file = Path.of(page.fileText.getText().trim());
		MongoCollection<Document> source = connection.getDatabase(page.databaseText.getText().trim())
				.getCollection(page.collectionText.getText().trim());
		if (page.isMongodump()) {
			return dump(page, file);
		}
		try {
			Bson filter = page.getQuery();
			FindIterable<Document> documents;
			boolean append = page.incremental && page.resumePoint != null;
			if (page.incremental) {
				if (append) {
					filter = Filters.and(filter, Filters.gt(page.resumeField, page.resumePoint.getLastValue()));
				}
				documents = source.find(filter).sort(Sorts.ascending(page.resumeField));
			} else {
				documents = source.find(filter);
			}
			if (page.isCollection()) {
				String target = page.fileText.getText().trim();
				int dot = target.indexOf('.');
				exported = DocumentTransfer.copyCollection(documents,
						connection.getDatabase(target.substring(0, dot)).getCollection(target.substring(dot + 1)), true);
			} else if (page.isCsv()) {
				page.csvOptions.delimiter = page.delimiterText.getText().charAt(0);
				exported = DocumentTransfer.exportCsv(documents, page.getFields(), page.csvOptions, file, append);
			} else {
				exported = DocumentTransfer.exportJson(documents, page.getJsonFlavour(), file, append);
			}
			if (page.incremental && exported > 0 && !page.isCollection()) {
				Document last = source.find(filter).sort(Sorts.descending(page.resumeField)).first();
				new ResumePoint(page.resumeField, last.getEmbedded(List.of(page.resumeField.split("\\.")), Object.class), new Date()).save(file);
			}
		} catch (Exception e) {
			Logger.warn(e, "Export to {} failed", file);
			MessageDialogs.showError(getShell(), "Export failed", e);
			return false;
		}
		Logger.info("Exported {} documents from {} to {}", exported, source.getNamespace(), file);
		return true;
	}

	/**
	 * Dumps the matching documents of the collection through mongodump into the folder.
	 */
	private boolean dump(ExportSettingsPage page, Path folder) {
		MongoDumpTool tool = (MongoDumpTool) new MongoDumpLauncher(AppSettings.getInstance()).detect(getShell(), connection.getSettings()).get();
		if (tool == null) {
			return false;
		}
		ToolOptions options = new ToolOptions();
		options.addOption(new NameValueOption("--db", page.databaseText.getText().trim()));
		options.addOption(new NameValueOption("--collection", page.collectionText.getText().trim()));
		if (!page.getQuery().isEmpty()) {
			options.addOption(new NameValueOption("--query", page.getQuery().toJson()));
		}
		options.addOption(new NameValueOption("--out", folder.toString()));
		try {
			Logger.info("mongodump to {}:\n{}", folder, MongoToolRun.run(tool, connection.getSettings(), options));
		} catch (IOException e) {
			Logger.warn(e, "Dump to {} failed", folder);
			MessageDialogs.showError(getShell(), "Export failed", e);
			return false;
		}
		return true;
	}

	long getExportedCount() {
		return exported;
	}
}
