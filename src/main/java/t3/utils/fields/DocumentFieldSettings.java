package t3.utils.fields;

/**
 * Field display settings a view may keep apart from the global ones.
 */
public class DocumentFieldSettings {
}
