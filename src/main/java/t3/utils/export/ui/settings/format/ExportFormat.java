package t3.utils.export.ui.settings.format;

/**
 * The formats an export can write: CSV, SQL, another collection, JSON or a mongodump folder.
 */
public enum ExportFormat {
	/**
	 * The titles are shown text; ExportUnit.getExtension maps each constant to its file extension.
	 */
	CSV("CSV"), SQL("SQL"), COLLECTION("Another collection"), JSON("JSON"), MONGODUMP("BSON - mongodump folder");

	private final String descriptionTitle;

	ExportFormat(String descriptionTitle) {
		this.descriptionTitle = descriptionTitle;
	}

	public String getDescriptionTitle() {
		return descriptionTitle;
	}
}
