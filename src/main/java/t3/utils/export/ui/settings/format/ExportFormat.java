package t3.utils.export.ui.settings.format;

/**
 * The formats an export can write: CSV, SQL, another collection, JSON or a mongodump folder.
 */
public enum ExportFormat {
	CSV, SQL, COLLECTION, JSON, MONGODUMP
}
