package t3.eldanex.gui.view;

import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.RootNode;
import t3.utils.model.display.ColorScheme;

/**
 * The top row of the field tree: the model's root dataset, whose content is the document.
 */
final class DatasetRootNode extends ViewNode {
    final RootNode dataset;
    private final ColorScheme colorScheme;

    DatasetRootNode(RootNode dataset, ColorScheme colorScheme) {
        // No parent, because this is the top row of the tree.
        super(null);
        this.dataset = dataset;
        this.colorScheme = colorScheme;
    }

    /**
     * The root dataset itself is the model node behind this row.
     */
    @Override
    t3.utils.datasets.TreeNode getNode() {
        return dataset;
    }

    @Override
    DatasetContext getContext() {
        // Rows under the root resolve their context through this.
        return dataset.getContext();
    }

    @Override
    ColorScheme getColorScheme() {
        return colorScheme;
    }
}
