package t3.utils.mapping.labels;

import t3.utils.datasets.Dataset;

/**
 * The text a view shows for a dataset.
 */
@FunctionalInterface
public interface DatasetLabelProvider {
    /**
     * A single method, so a lambda can be given.
     */
    String labelFor(Dataset dataset);
}
