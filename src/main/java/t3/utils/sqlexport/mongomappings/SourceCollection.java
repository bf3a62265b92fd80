package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.DocumentRecord;
import t3.utils.sqlexport.model.ExportItemType;
import t3.utils.sqlexport.model.ExportRoot;

/**
 * One collection being exported through its table mapping: the target schema the mapping gives and
 * the rows of each document.
 */
public class SourceCollection {
    private final TableMapping mapping;
    private ExportRoot root;
    private DropOption dropOption;

    public SourceCollection(TableMapping mapping, DropOption dropOption) {
        this.mapping = mapping;
        this.dropOption = dropOption;
    }

    public TableMapping getTargetMapping() {
        return mapping;
    }

    /**
     * The target schema, in the format the mapping's type settings name.
     */
    public ExportRoot getRoot() {
        SqlFormat format = mapping.getSqlSettings().getTypeSettings().getSqlFormat();
        // The root is rebuilt whenever the mapping's format differs from the root's. A rebuild
        // drops the tables set on the old root, so reset and begin always act on the current
        // format.
        if (root == null || root.getFormat() != format) {
            root = new ExportRoot(format);
        }
        return root;
    }

    public void setDropOption(DropOption dropOption) {
        this.dropOption = dropOption;
    }

    public DropOption getDropOption() {
        return dropOption;
    }

    /**
     * Forgets the schema of an earlier export.
     */
    public void reset() {
        getRoot().setTables(new ArrayList<>());
    }

    /**
     * Builds the target schema: fresh tables, their columns and keys, and each array table's
     * reference to the table above it.
     */
    public void begin(SqlRecordSession session) {
        mapping.bind(session);
        mapping.collectChildren(new ArrayList());
        List<MappingNode> owners = new ArrayList<>();
        collectTableOwners(mapping, owners);
        List<ExportItemType> tables = new ArrayList<>();
        for (MappingNode owner : owners) {
            ExportItemType table = owner.getSchema();
            // A table with a container refers back through the key column of the nearest table
            // above it that has one.
            if (owner.getContainer() != null) {
                table.registerType(keyedTable(owner.getContainer()).getKeyColumn());
            }
            tables.add(table);
        }
        getRoot().setTables(tables);
    }

    /**
     * Walks up from the node's table owner through the containing tables until a schema with a key
     * column turns up. Tables without a key of their own are passed over.
     */
    private static ExportItemType keyedTable(MappingNode node) {
        MappingNode owner = node.getTableOwner();
        while (owner.getSchema().getKeyColumn() == null) {
            owner = owner.getContainer().getTableOwner();
        }
        return owner.getSchema();
    }

    /**
     * Preorder: a table is listed before the tables nested in it, so the root table comes first.
     */
    private static void collectTableOwners(MappingNode node, List<MappingNode> owners) {
        if (node.ownsTable()) {
            owners.add(node);
        }
        if (node instanceof MappingContainer) {
            for (MappingNode child : (List<MappingNode>) ((MappingContainer) node).getChildren()) {
                collectTableOwners(child, owners);
            }
        }
    }

    public DocumentRecord convert(SqlRecordSession session, Document2 doc) {
        return new DocumentRecord(mapping.buildMapping(session, doc));
    }
}
