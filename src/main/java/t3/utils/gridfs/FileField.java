package t3.utils.gridfs;

/**
 * The fields of a GridFS files entry; toString gives the field name stored in the bucket.
 */
public enum FileField {
	/**
	 * Use the constants' toString() in filters and sorts, e.g. SIZE gives "length".
	 */
	NAME("filename"),
	SIZE("length"),
	UPLOAD_DATE("uploadDate"),
	ID("_id"),
	METADATA("metadata");

	private final String fieldName;

	FileField(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String toString() {
		return fieldName;
	}
}
