package t3.utils.sqlexport.mongomappings;

/**
 * The node kinds written under "type" in a saved mapping.
 */
public enum MongoMappingType {
  OBJECT,
  ARRAY_ELEMENTS_TO_ROWS,
  SCALAR,
  TABLE
}
