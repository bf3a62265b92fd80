package t3.utils.export.unit;

/**
 * An export unit that reads one collection (all of it or a query on it).
 */
public interface CollectionUnitFilter extends ExportUnitFilter {
}
