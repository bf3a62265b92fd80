package t3.utils.data;

/**
 * A node of data handed to the two-argument callbacks of the settings pages.
 */
public interface DataNode {
}
