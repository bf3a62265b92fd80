package utils.docsview;

/**
 * What the embedded-fields menu item does for the selected table column: show or hide its embedded fields.
 */
public enum EmbeddedFieldsAction {
	COLLECTION_SHOW_EMBEDDED_FIELDS,
	COLLECTION_HIDE_EMBEDDED_FIELDS
}
