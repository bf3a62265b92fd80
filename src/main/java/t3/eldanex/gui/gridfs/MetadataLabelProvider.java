package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the metadata of the file (its raw text when it is not a document); the tooltip shows it whole.
 */
class MetadataLabelProvider extends FileColumnLabelProvider {

    MetadataLabelProvider(GridFsViewTab tab) {
        super(tab);
    }

    @Override
    String getText(StoredFile file) {
        // Raw text is shown as stored and takes precedence over the formatted document.
        if (file.hasRawMetadata())
            return file.getRawMetadata();
        String text = tab.formatForDisplay(file.getMetadata());
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        String text = getText(element);
        // Null hides the tooltip for rows without metadata.
        return text.isEmpty() ? null : text;
    }
}
