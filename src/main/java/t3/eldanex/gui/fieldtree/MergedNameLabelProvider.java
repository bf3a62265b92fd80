package t3.eldanex.gui.fieldtree;

import utils.docsview.DocsLabelProvider;
import app.utils.Formatter;
import app.utils.document.DocumentField;

/**
 * Provides the name label for the extractor field tree.
 * If field merge information exists, it is displayed alongside the field name in this provider.
 */
class MergedNameLabelProvider extends DocsLabelProvider {

    /**
     * Shares the owning view so labels can read its merge map when the tree refreshes.
     */
    MergedNameLabelProvider(ExtractorView extractorView) {
        super(false, new Formatter());
        this.owner = extractorView;
    }
    final ExtractorView owner;
    @Override
    public String getText(Object element) {
        if(element instanceof DocumentField) {
            var dField = (DocumentField)element;
            String rr = dField.getName();
            // Lookups use the full path, so two same-named fields under different parents are told
            // apart. Non-field elements get an empty label.
            if(owner.mergedFields.containsKey(dField.getFullPath())) {
                rr = rr + " (merged with " + owner.mergedFields.get(dField.getFullPath()) + ")";
            }
            return rr;
        }
        return "";
    }
}
