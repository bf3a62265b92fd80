package app.compare.config;

/**
 * A field mode refers how fields are treated for comparison: all fields, including all nested fields are included,
 * except for those that are ignored, or only specific fields are included, no other is automatically included.
 * The default is ALL_FIELDS.
 */
public enum FieldMode {
  ALL_FIELDS,
  SPECIFIC_FIELDS,
  IGNORE_FIELDS;

  /**
   * Any unknown or null string falls back to ALL_FIELDS rather than failing.
   */
  public static FieldMode fromString(String s) {
    if (ALL_FIELDS.toString().equals(s)) {
      return ALL_FIELDS;
    }
    if (SPECIFIC_FIELDS.toString().equals(s)) {
      return SPECIFIC_FIELDS;
    }
    if (IGNORE_FIELDS.toString().equals(s)) {
      return IGNORE_FIELDS;
    }
    return ALL_FIELDS;
  }
}
