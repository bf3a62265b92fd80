/*
 * Opens the Add Collection dialog and, when it is confirmed with OK, builds one "create" command
 * document from the dialog's fields and runs it on the chosen database. Options the user left
 * unset are left out of the command. A MongoException from the server is logged and shown to the
 * user, and the method returns null.
 */
package t3.eldanex.gui.collection;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;

import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Opens the Add Collection dialog and creates the collection with the options entered there.
 */
public final class AddCollection
{
	/**
	 * Only static methods, so no instances.
	 */
	private AddCollection()
	{
	}

	/**
	 * Returns the name of the created collection, or null when cancelled or refused by the server.
	 */
	public static String open(Shell shell, ServerConnection connection, String database)
	{
		AddCollectionDialog dialog = new AddCollectionDialog(shell, connection, database);
		// Cancel or close returns null before any command reaches the server.
		if(dialog.open() != Window.OK)
		{
			return null;
		}
		// Only MongoException is caught here; any other exception propagates to the caller.
		try
		{
			create(connection, database, dialog);
			return dialog.getCollectionName();
		}
		catch(MongoException e)
		{
			Logger.error(e, "Could not create collection {}.{}", database, dialog.getCollectionName());
			MessageDialogs.showError(shell, "Add Collection", e);
			return null;
		}
	}

	static void create(ServerConnection connection, String database, AddCollectionDialog dialog)
	{
		// "create" must be the first key because the server reads the command name from the
		// document's first key.
		Document command = new Document("create", dialog.getCollectionName());
		if(dialog.isCapped())
		{
			command.append("capped", true).append("size", dialog.getMaxSize());
			// Size is always sent for a capped collection, but a document cap only when positive;
			// for example, 0 sends no "max".
			if(dialog.getMaxDocuments() > 0)
			{
				command.append("max", dialog.getMaxDocuments());
			}
		}
		if(StringUtils.isNotBlank(dialog.getStorageEngineConfig()))
		{
			command.append("storageEngine", Document.parse(dialog.getStorageEngineConfig()));
		}
		ValidatorSettings validator = dialog.getValidatorSettings();
		// An empty validator document adds none of the three validation keys, not even the level
		// or action.
		if(validator != null && validator.validator != null && !validator.validator.isEmpty())
		{
			command.append("validator", validator.validator);
			command.append("validationLevel", validator.validationLevel);
			command.append("validationAction", validator.validationAction);
		}
		Optional<?> collation = dialog.getCollation();
		collation.ifPresent(c -> command.append("collation", c));
		TimeSeriesOptions timeSeries = dialog.getTimeSeriesOptions();
		// Time series options are sent only when both the flag and the options are set. The
		// granularity enum name is lowercased, so SECONDS becomes "seconds".
		if(dialog.isTimeSeries() && timeSeries != null)
		{
			Document ts = new Document("timeField", timeSeries.getTimeField());
			if(timeSeries.getMetaField() != null)
			{
				ts.append("metaField", timeSeries.getMetaField());
			}
			if(timeSeries.getGranularity() != null)
			{
				ts.append("granularity", timeSeries.getGranularity().name().toLowerCase());
			}
			command.append("timeseries", ts);
			// Expiry is sent only inside the time series branch and only when it is greater than
			// zero.
			if(dialog.getExpireAfterSeconds() > 0)
			{
				command.append("expireAfterSeconds", dialog.getExpireAfterSeconds());
			}
		}
		ClusteredIndexOptions clustered = dialog.getClusteredIndexOptions();
		if(clustered != null)
		{
			// The clustered index always carries its key and unique flag; its name is added only
			// when set.
			Document index = new Document("key", clustered.getKey()).append("unique", clustered.isUnique());
			if(clustered.getName() != null)
			{
				index.append("name", clustered.getName());
			}
			command.append("clusteredIndex", index);
		}
		connection.getDatabase(database).runCommand(command);
		// Logged only after runCommand returns without throwing.
		Logger.info("Created collection {}.{}", database, dialog.getCollectionName());
	}
}
