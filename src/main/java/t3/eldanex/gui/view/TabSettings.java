package t3.eldanex.gui.view;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.AppFeature;
import t3.utils.mapping.MigrationUnit;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The saved state of a migration from SQL: the SQL connection, the unit with its mapping, and the
 * connection the documents go to.
 */
class TabSettings extends SettingsMap {

    /**
     * An empty state to be filled with put.
     */
    TabSettings() {
    }

    TabSettings(Map settings) {
        super(settings);
    }

    TabSettings(SqlMigrationTab tab) {
        // Stores the id as a string; getSqlConnectionId parses it back.
        put("sqlConnectionId", tab.environment.getSqlContext().getConnectionInfo().getId().toString());
        put("unit", tab.getDataSource().toMap(tab.getConfiguration()));
    }

    @Override
    public String getType() {
        return "MigrationFromSqlUnitTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_IMPORT;
    }

    UUID getSqlConnectionId() {
        // Throws if "sqlConnectionId" is missing or is not a UUID string.
        return UUID.fromString((String) get("sqlConnectionId"));
    }

    UUID getTargetConnectionId() {
        // Null when the state names no target connection.
        return get("targetConnectionId") == null ? null : UUID.fromString((String) get("targetConnectionId"));
    }

    MigrationUnit getUnit() {
        return MigrationUnit.fromMap((Map<String, Object>) get("unit"));
    }

    /**
     * All units of the migration; a state saved with one unit has only "unit".
     */
    List<MigrationUnit> getUnits() {
        // Falls back to the single "unit" entry, so older one-unit states still restore.
        if (get("units") == null) {
            return Collections.singletonList(getUnit());
        }
        return ((List<Map<String, Object>>) get("units")).stream().map(MigrationUnit::fromMap).collect(Collectors.toList());
    }

    @Override
    public SessionRestorer newTab(TabContext context) {
        // Restoring builds the tab through ImportController from this state.
        return ImportController.restore(this, context);
    }
}
