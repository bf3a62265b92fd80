/*
 * Enumerates seven namespace kinds; the order of declaration fixes each constant's ordinal.
 */
package app.utils;

public enum NamespaceType {
  COLLECTION,
  COLLECTION_HISTORY,
  VIEW,
  GRID_FS,
  INDEX_MANAGER,
  SQL,
  MAP_REDUCE,
}
