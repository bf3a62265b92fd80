package t3.utils.model;

/**
 * A dataset known by its name.
 */
public interface NamedDataset {
    String getName();
}
