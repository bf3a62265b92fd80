package t3.eldanex.gui.gridfs;

/**
 * What the search field of a GridFS tab looks for, in the order of the search type combo.
 */
enum MappingTable {
    /**
     * SearchTypeListener maps the combo index to the ordinal, so this order must match the combo
     * entries.
     */
    FILE_NAME,
    ID,
    UPLOADED_BEFORE,
    UPLOADED_AFTER,
    SMALLER,
    LARGER
}
