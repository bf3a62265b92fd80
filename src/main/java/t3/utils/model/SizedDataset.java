package t3.utils.model;

/**
 * A dataset known by its number of rows.
 */
public interface SizedDataset {
    /**
     * The row count is a long, so it can go past the int range.
     */
    long getSize();
}
