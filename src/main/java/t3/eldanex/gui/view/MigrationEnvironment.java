package t3.eldanex.gui.view;

import java.sql.SQLException;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.QueryDataset;
import t3.utils.datasets.TableDataset;
import t3.utils.mapping.MetadataProvider;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.schema.SqlContext;

/**
 * What a migration tab reads its SQL source through: the source itself and the metadata of its
 * tables, read over one connection that stays open until the tab is closed.
 */
class MigrationEnvironment {
    private final SqlContext sqlContext;
    private final DatabaseConnection metadataConnection;
    private final MetadataProvider metadata;

    MigrationEnvironment(SqlContext sqlContext, DatabaseConnection metadataConnection) {
        this.sqlContext = sqlContext;
        this.metadataConnection = metadataConnection;
        // The provider reads over the metadata connection, so it cannot read once dispose has
        // closed it.
        this.metadata = new MetadataProvider(metadataConnection);
    }

    SqlContext getSqlContext() {
        return sqlContext;
    }

    MetadataProvider getMetadata() {
        return metadata;
    }

    /**
     * The dataset's name, followed by its table when that is named differently, or by "query".
     */
    String labelFor(Dataset dataset) {
        // A table dataset named after its own table gets no suffix. Dataset "buyers" over table
        // customers shows "buyers (" plus the qualified table name plus ")".
        if (dataset instanceof TableDataset && !dataset.getName().equals(((TableDataset) dataset).getTableName())) {
            return dataset.getName() + " (" + ((TableDataset) dataset).getQualifiedName() + ")";
        } else if (dataset instanceof QueryDataset) {
            return dataset.getName() + " (query)";
        }
        return dataset.getName();
    }

    /**
     * Reads the columns of every dataset of the configuration in the background, then runs the
     * callback on the UI thread. A dataset whose columns cannot be read is logged and skipped.
     */
    void fetchMetadata(DatasetModel configuration, Runnable callback) {
        // This is taken on the calling thread, so the method must run on the UI thread. Elsewhere
        // getCurrent gives null and the worker fails at isDisposed.
        Display display = Display.getCurrent();
        new NamedThread(() -> {
            for (Dataset dataset : configuration.getAllDatasets()) {
                try {
                    // Only reading is wanted here. The returned columns are not used.
                    metadata.getColumns(dataset);
                } catch (RuntimeException e) {
                    Logger.warn(e, "Cannot read the columns of {}", dataset.getName());
                }
            }
            // If the display closed during the reads, the callback is dropped.
            if (!display.isDisposed()) {
                display.asyncExec(callback);
            }
        }, "Migration metadata").start();
    }

    /**
     * After this the metadata provider can no longer read.
     */
    void dispose() {
        try {
            metadataConnection.close();
        } catch (SQLException e) {
            Logger.warn(e, "Cannot close the metadata connection");
        }
    }
}
