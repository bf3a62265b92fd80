package t3.eldanex.gui.view;

/**
 * How the columns of a dataset joined one-to-one go into the document.
 */
public enum DatasetMode {
    /**
     * The joined columns go into a nested object.
     */
    NESTED_OBJECT
}
