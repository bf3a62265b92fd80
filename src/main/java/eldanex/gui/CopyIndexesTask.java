/*
 * Completion callback for an index copy. On failure it shows the error and marks the panel's
 * status bar as failed. On success it adds the target collection ref to the connection tree and
 * reports success. The database, collection and ref are looked up by the names held in the
 * IndexLocation, and the lookup stops at the first one not found.
 */
package eldanex.gui;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import t3.eldanex.gui.indexes.EditorSupportBase;
import t3.eldanex.gui.indexes.StatusIcon;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.model.CollectionRef;
import t3.utils.model.IndexLocation;
import t3.utils.model.MongoCollection2;
import t3.utils.model.MongoDatabase2;
import t3.utils.widgets.DisplayDpi;
import t3.utils.tasks.base.TaskCallback;

class CopyIndexesTask extends TaskCallback
{
	final MainWindow mainWindow;
	final EditorSupportBase panel;
	final List indexes;
	final IndexLocation location;

	CopyIndexesTask(MainWindow mainWindow, EditorSupportBase panel, List indexes, IndexLocation location)
	{
		this.mainWindow = mainWindow;
		this.panel = panel;
		this.indexes = indexes;
		this.location = location;
	}

	@Override
	public void run()
	{
		if (hasFailed())
		{
			MessageDialogs.showError(MainWindow.getShell(), "Process failed.", this.errorMessage);
			if ((null != this.panel) && (CollectionUtils.isNotEmpty(this.indexes)))
			{
				this.panel.clear(null);
				// The wording follows the count: three indexes give "Copying indexes failed", one
				// gives "Copy index failed".
				this.panel.getStatusBar().setStatus((this.indexes.size() > 1) ? "Copying indexes failed" : "Copy index failed", StatusIcon.FAILED);
			}
		}
		else
		{
			TreeController treeController = this.mainWindow.navigator.getTreeController();

			MongoDatabase2 bsonDatabase = treeController.getDatabase(this.location.getDatabaseName());

			// When the database is not found nothing else happens, not even the success status.
			if (bsonDatabase != null)
			{
				MongoCollection2 bsonCollection = bsonDatabase.getCollection(this.location.getCollectionName());
				if (bsonCollection != null)
				{
					CollectionRef bsonCollectionRef = bsonCollection.getCollectionRef(this.location.getRefName());
					if (bsonCollectionRef != null)
					{
						treeController.addRef(bsonCollectionRef);
					}
				}

				// The success status is written only when DisplayDpi.isUsable accepts the panel
				// and at least one index was copied; it is written even when the collection or ref
				// lookup came back null.
				if ((DisplayDpi.isUsable(this.panel)) && (CollectionUtils.isNotEmpty(this.indexes)))
				{
					this.panel.clear(null);
					this.panel.getStatusBar().setStatus((this.indexes.size() > 1) ? "Copied indexes successfully" : "Copied index successfully", StatusIcon.SUCCESS);
				}
			}
		}
	}
}
