package t3.utils.model;

import t3.utils.datasets.Dataset;

/**
 * A reference to a dataset already in a mapping, offered for reuse.
 */
public class DatasetRef {
    private final Dataset dataset;

    public DatasetRef(Dataset dataset) {
        // The dataset is stored itself, not a copy, so edits to it are seen in the mapping.
        this.dataset = dataset;
    }

    public Dataset getDataset() {
        return dataset;
    }
}
