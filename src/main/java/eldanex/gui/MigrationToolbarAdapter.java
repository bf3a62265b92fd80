/*
 * Toolbar handler for migration: it closes open menus, records the toolbar click under the icon's
 * id, and launches the migration-to-SQL feature in the application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.features.types.FeatureType;
import app.utils.ToolbarIcon;
import t3.utils.telemetry.TelemetryLogger;

class MigrationToolbarAdapter extends SelectionAdapter
{
	final ToolbarOwner toolbarOwner;

	MigrationToolbarAdapter(ToolbarOwner toolbarOwner)
	{
		this.toolbarOwner = toolbarOwner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		WindowRegistry.closeMenus();
		TelemetryLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.MONGOTOSQL.getId());
		WindowRegistry.appWindow.launch(FeatureType.MIGRATION_TO_SQL);
	}
}
