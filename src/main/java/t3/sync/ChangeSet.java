package t3.sync;

import java.util.ArrayList;
import java.util.List;

import app.compare.config.ComparisonConfig;
import t3.sync.secure.records.WriteOp;
import t3.sync.tracking.IdCollector;

/**
 * The outcome of a restore scan: which write it stands for, the ids of the documents it would
 * touch and the field paths that differ.
 */
public class ChangeSet {
    private final ComparisonConfig config;
    private WriteOp op;
    private IdCollector ids = IdCollector.create();
    private List<String> fields = new ArrayList<>();

    public ChangeSet(ComparisonConfig config) {
        this.config = config;
    }

    public WriteOp getOp() {
        return op;
    }

    public void setOp(WriteOp op) {
        this.op = op;
    }

    public IdCollector getIds() {
        return ids;
    }

    public void setIds(IdCollector ids) {
        this.ids = ids;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
