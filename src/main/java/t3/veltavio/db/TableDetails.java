package t3.veltavio.db;

import java.util.List;

import t3.veltavio.schema.ForeignKey;
import t3.veltavio.schema.TableInfo;

/**
 * A table with the foreign keys it holds (imported) and those of other tables that refer to it
 * (exported).
 */
public class TableDetails {
    private final TableInfo tableInfo;
    private final List<ForeignKey> importedKeys;
    private final List<ForeignKey> exportedKeys;

    /**
     * The lists are stored as given, not copied, so changes the caller makes to them show through
     * the getters.
     */
    public TableDetails(TableInfo tableInfo, List<ForeignKey> importedKeys, List<ForeignKey> exportedKeys) {
        this.tableInfo = tableInfo;
        this.importedKeys = importedKeys;
        this.exportedKeys = exportedKeys;
    }

    public TableInfo getTableInfo() {
        return tableInfo;
    }

    public List<ForeignKey> getImportedKeys() {
        return importedKeys;
    }

    public List<ForeignKey> getExportedKeys() {
        return exportedKeys;
    }
}
