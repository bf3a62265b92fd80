package t3.utils.model;

/**
 * A row of a dataset table; greyed rows are shown dimmed.
 */
public interface DatasetRow {
    /**
     * True draws the row dimmed; false draws it normally.
     */
    boolean isGreyed();
}
