package t3.eldanex.gui.gridfs;

/**
 * The actions the selected files of a GridFS tab allow.
 */
public class SelectionState {
    /**
     * All flags start false until they are set.
     */
    public boolean canAdd;
    public boolean canRemove;
    public boolean canSaveToDisk;
    public boolean canRename;
    public boolean canView;
    public boolean canEditMetadata;
}
