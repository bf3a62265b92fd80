package utils.docsview;

/**
 * A change made to a shown field that the views must reflect.
 */
public enum ChangeEvent {
	FIELD_REMOVED,
	ELEMENT_REMOVED,
	FIELD_RENAMED
}
