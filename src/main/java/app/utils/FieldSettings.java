package app.utils;

/**
 * The display settings of a field tree view; the defaults apply.
 */
public final class FieldSettings {
}
