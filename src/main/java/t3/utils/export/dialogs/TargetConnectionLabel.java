package t3.utils.export.dialogs;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.connman.ServerConnection;
import t3.utils.export.ItemLabel;

/**
 * Describes the target connection of a BSON restore tab for its target selector.
 */
class TargetConnectionLabel implements ItemLabel {
	final RestoreOptionsPage page;

	TargetConnectionLabel(RestoreOptionsPage page) {
		this.page = page;
	}

	@Override
	public String getSourceName() {
		return null;
	}

	@Override
	public String getConnectionName() {
		return page.connection2 == null ? null : page.connection2.getSettings().getDisplayName();
	}

	@Override
	public String getDatabaseName() {
		return null;
	}

	@Override
	public String getCollectionName() {
		return null;
	}

	@Override
	public String getConnectionTooltip() {
		ServerConnection connection = page.connection2;
		return connection == null ? "" : connection.getSettings().getDisplayName() + " - " + connection.getSettings().toShortString();
	}

	@Override
	public String getCollectionTooltip() {
		return null;
	}

	@Override
	public String getMissingMessage() {
		return page.connection2 == null ? "Select target connection" : null;
	}

	@Override
	public boolean isLocked() {
		return page.connection2 != null && AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK)
				&& page.connection2.getSettings().isLockedReadOnly();
	}
}
