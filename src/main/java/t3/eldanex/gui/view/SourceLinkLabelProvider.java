/*
 * Labels reuse-dataset links with a link icon and text chosen by the dataset's kind: the name for
 * a named dataset, the formatted size for a sized one, and an empty string otherwise. The named
 * check comes first, so a dataset that is both shows its name.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.NumberFormatter;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.datasets.Dataset;
import t3.utils.model.DatasetRef;
import t3.utils.model.NamedDataset;
import t3.utils.model.SizedDataset;

class SourceLinkLabelProvider extends ColumnLabelProvider {
    final ReuseDatasetPanel owner;

    SourceLinkLabelProvider(ReuseDatasetPanel owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        return ColorPalette.getImage(IconKey.Link);
    }

    @Override
    public String getText(Object element) {
        DatasetRef link = (DatasetRef) element;
        Dataset dataset = link.getDataset();
        // A null dataset fails both instanceof checks and gets the empty label.
        if (dataset instanceof NamedDataset) {
            NamedDataset namedDataset = (NamedDataset) dataset;
            return namedDataset.getName();
        } else if (dataset instanceof SizedDataset) {
            SizedDataset sizedDataset = (SizedDataset) dataset;
            return NumberFormatter.format(sizedDataset.getSize());
        } else {
            return "";
        }
    }
}
