/*
 * Answers column-name lookups by delegating to the owning tab's metadata, and returns an empty
 * list when there is no metadata. Only the dataset lookup catches failures: it reports them to the
 * owner as a column-read warning and falls back to an empty list instead of propagating the
 * exception.
 */
package t3.eldanex.gui.view;

import java.util.Collections;
import java.util.List;

import app.veltavio.TableName;
import t3.utils.datasets.Dataset;
import t3.utils.model.MetadataSource;

class DelegatingSourceProvider implements MetadataSource {
    final SqlMigrationTab owner;

    DelegatingSourceProvider(SqlMigrationTab owner) {
        this.owner = owner;
    }

    @Override
    public List listColumns(Dataset dataset) {
        if (owner.getMetadata() == null) {
            return Collections.emptyList();
        } else {
            try {
                return owner.getMetadata().getColumnNames(dataset);
            } catch (Exception ex) {
                owner.warnColumnReadError(ex);
                return Collections.emptyList();
            }
        }
    }

    @Override
    public List listColumns(TableName connection) {
        return owner.getMetadata() == null ? Collections.emptyList() : owner.getMetadata().getColumnNames(connection);
    }
}
