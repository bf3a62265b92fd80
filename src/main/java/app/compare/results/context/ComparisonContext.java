package app.compare.results.context;

import app.compare.config.CollectionConfig;
import app.utils.document.DiffStatus;

/**
 * One entry of a comparison result: the ids of a source and a target document (either may be null
 * when that side has no match), the collections they come from, and the outcome.
 */
public class ComparisonContext {
    private final Object sourceId;
    private final Object targetId;
    private final CollectionConfig sourceConfig;
    private final CollectionConfig targetConfig;
    /**
     * The only mutable field; the ids and collections stay fixed while the outcome of the entry
     * can be set again.
     */
    private DiffStatus status;

    /**
     * No argument is checked; a null id marks the side without a match.
     */
    public ComparisonContext(Object sourceId, Object targetId, CollectionConfig sourceConfig, CollectionConfig targetConfig, DiffStatus status) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.status = status;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public Object getTargetId() {
        return targetId;
    }

    public CollectionConfig getSourceConfig() {
        return sourceConfig;
    }

    public CollectionConfig getTargetConfig() {
        return targetConfig;
    }

    public DiffStatus getStatus() {
        return status;
    }

    public void setStatus(DiffStatus status) {
        this.status = status;
    }
}
