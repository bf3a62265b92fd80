package t3.utils.sqlexport.mongomappings;

/**
 * What happens to an existing target table before the export.
 */
public enum DropOption {
  NO_DROP,
  DROP,
  DROP_CASCADE
}
