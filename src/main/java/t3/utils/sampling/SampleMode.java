package t3.utils.sampling;

/**
 * The end of a collection a live schema scan reads from: the lowest or the highest _id first.
 */
public enum SampleMode {
    FIRST_ENTRIES,
    LAST_ENTRIES
}
