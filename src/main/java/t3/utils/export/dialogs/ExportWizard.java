/*
 * Runs the export units built on the settings page against the connection and counts the documents
 * written. performFinish takes the queued units, or one unit built from the page when none are
 * queued, and calls export on each in order, stopping at the first failure. export builds the find
 * for the unit's query, narrowed and sorted for incremental runs, hands it to the DocumentTransfer
 * writer for the unit's format, and afterwards stores a new resume point; mongodump units go to
 * dump, which runs the external tool instead.
 */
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
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import app.mongo.MongoDumpTool;
import app.utils.NameValueOption;
import t3.utils.common.files.resume.ResumePoint;
import t3.utils.connman.ServerConnection;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.MongoToolRun;
import t3.utils.export.collection.CollectionRef;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.ui.settings.format.ExportFormat;
import t3.utils.export.unit.ExportUnit;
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
	/**
	 * -1 until performFinish has a unit list; after that, the summed counts of the units that
	 * finished without error.
	 */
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
		List<ExportUnit> units = settingsPage.unitsPanel.getUnits();
		if (units.isEmpty()) {
			try {
				// With nothing queued, the page's current settings form the only unit; a query
				// that cannot be parsed fails here.
				units = List.of(settingsPage.toUnit());
			} catch (RuntimeException e) {
				Logger.warn(e, "Export failed");
				MessageDialogs.showError(getShell(), "Export failed", e);
				return false;
			}
		}
		exported = 0;
		for (ExportUnit unit : units) {
			if (!export(unit)) {
				// The first failing unit ends the run; units already written stay written and
				// later units do not run.
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs one unit; a unit whose target is an earlier unit's file is appended to it.
	 */
	private boolean export(ExportUnit unit) {
		String target = unit.getTarget().getTargetName();
		Path file = Path.of(target);
		CollectionSource from = unit.getSource();
		MongoCollection<Document> source = connection.getDatabase(from.getDatabase()).getCollection(from.getName());
		Document query = Document.parse(from.getQueryText());
		if (unit.getFormat() == ExportFormat.MONGODUMP) {
			// Dump units skip the incremental filter and add nothing to the exported count.
			return dump(from, query, file);
		}
		long count;
		try {
			Bson filter = query;
			FindIterable<Document> documents;
			// Output is appended only when an incremental run resumes from a stored point.
			boolean append = unit.isIncremental() && unit.getResumePoint() != null;
			if (unit.isIncremental()) {
				if (append) {
					// Only documents past the last value are read again: resume field ts with last
					// value 100 adds ts > 100 to the query.
					filter = Filters.and(filter, Filters.gt(unit.getResumeField(), unit.getResumePoint().getLastValue()));
				}
				// Ascending order on the resume field, so documents are written in resume order.
				documents = source.find(filter).sort(Sorts.ascending(unit.getResumeField()));
			} else {
				documents = source.find(filter);
			}
			append |= unit.getTarget().isDelegated();
			if (unit.getFormat() == ExportFormat.COLLECTION) {
				CollectionRef ref = unit.getFormatChoice().getCollectionRef();
				count = DocumentTransfer.copyCollection(documents, connection.getDatabase(ref.getDatabase()).getCollection(ref.getCollection()), true);
			} else if (unit.getFormat() == ExportFormat.SQL) {
				// The _id field is excluded unless it is listed explicitly, since MongoDB returns
				// _id by default.
				Bson fields = unit.getFields().contains("_id") ? Projections.include(unit.getFields())
						: Projections.fields(Projections.include(unit.getFields()), Projections.excludeId());
				count = DocumentTransfer.exportSql(documents.projection(fields), from.getName(), file);
			} else if (unit.getFormat() == ExportFormat.CSV) {
				CsvOptions options = new CsvOptions();
				options.delimiter = unit.getDelimiter();
				count = DocumentTransfer.exportCsv(documents, unit.getFields(), options, file, append);
			} else {
				count = DocumentTransfer.exportJson(documents, unit.getJsonFlavour(), file, append);
			}
			if (unit.isIncremental() && count > 0 && unit.getFormat() != ExportFormat.COLLECTION) {
				// The same filter sorted descending gives the highest resume value among the
				// documents; a dotted field such as meta.ts is split into [meta, ts] to read the
				// nested value, and the new point is saved for the target path where the settings
				// page loads it.
				Document last = source.find(filter).sort(Sorts.descending(unit.getResumeField())).first();
				new ResumePoint(unit.getResumeField(), last.getEmbedded(List.of(unit.getResumeField().split("\\.")), Object.class), new Date()).save(file);
			}
		} catch (Exception e) {
			Logger.warn(e, "Export to {} failed", target);
			MessageDialogs.showError(getShell(), "Export failed", e);
			return false;
		}
		exported += count;
		Logger.info("Exported {} documents from {} to {}", count, source.getNamespace(), target);
		return true;
	}

	/**
	 * Dumps the matching documents of the collection through mongodump into the folder.
	 */
	private boolean dump(CollectionSource from, Document query, Path folder) {
		// A null tool means none was detected; the unit then fails without a message from this
		// method.
		MongoDumpTool tool = (MongoDumpTool) new MongoDumpLauncher(AppSettings.getInstance()).detect(getShell(), connection.getSettings()).get();
		if (tool == null) {
			return false;
		}
		ToolOptions options = new ToolOptions();
		options.addOption(new NameValueOption("--db", from.getDatabase()));
		options.addOption(new NameValueOption("--collection", from.getName()));
		// --query is passed only for a non-empty query, as JSON.
		if (!query.isEmpty()) {
			options.addOption(new NameValueOption("--query", query.toJson()));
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

	/**
	 * -1 when finish never built a unit list, otherwise the total over the successful non-dump
	 * units.
	 */
	long getExportedCount() {
		return exported;
	}
}
