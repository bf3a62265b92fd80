package t3.core.tasks;

import app.utils.AppFeature;

/**
 * The kinds of import task, each with the app feature that gates it (null: not gated).
 */
public enum ScheduledTask {
	/**
	 * A null feature means the task is not gated.
	 */
	JSON_IMPORT(null),
	CSV_IMPORT(null),
	/**
	 * Only the SQL import is gated by a feature.
	 */
	SQL_IMPORT(AppFeature.SQL_IMPORT),
	BSON_FOLDER_IMPORT(null),
	BSON_ARCHIVE_IMPORT(null),
	COLLECTION_IMPORT(null);

	private final AppFeature appFeature;

	ScheduledTask(AppFeature appFeature) {
		this.appFeature = appFeature;
	}

	public AppFeature getAppFeature() {
		return appFeature;
	}
}
