/*
 * Represents a collection in the tree: it registers with its parent folder, holds a FieldContainer
 * of FieldNode children and, under the history settings, an optional HistoryNode. Static helpers
 * classify GridFS and system names and user databases, and instance checks combine these with the
 * children's flags and the server version to decide whether the collection can be removed or
 * modified. fillDetails requests collection stats from the connection's stats cache and, once the
 * future completes, passes a StyledString summary to the caller.
 */
package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import t3.history.config.HistoryUtils;
import app.utils.NumberFormatter;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.Document2;
import app.utils.document.TimestampedDocument;
import t3.utils.tree.folder.FolderNode;

public class CollectionRef extends AbstractNode {
    private final FieldContainer children;
    /**
     * Holds the HistoryNode when the constructor's conditions hold, otherwise Optional.empty(); it
     * is never reassigned.
     */
    private Optional extra;
    /**
     * Tri-state: null means capped status is unknown, which is what the two-argument constructor
     * passes.
     */
    private Boolean capped;
    private boolean clustered;

    public CollectionRef(String name, FolderNode parent) {
        this(name, null, parent, false);
    }
    /**
     * The parent must not be null, because it is dereferenced right after the superclass
     * constructor. The node adds itself to the folder before its own child container exists.
     */
    public CollectionRef(String name, Boolean capped, FolderNode parent, boolean clustered) {
        super(name, parent);
        this.capped = capped;
        this.clustered = clustered;
        parent.addChild(this);
        this.children = new FieldContainer(this);

        // the extra node exists only for collections known to be non-capped
        extra = (capped != null && !capped &&
                    HistoryUtils.isValueChangeHistoryEnabled() &&
                    HistoryUtils.isReadOnlyFlagEnabled(getConnection())) ?
                    Optional.of(new HistoryNode(this)) : Optional.empty();
    }
    public FieldContainer getChildren() {
        return children;
    }
    public Boolean getCapped() {
        return capped;
    }
    public Boolean getClustered() {
        return clustered;
    }

    public Optional getExtra() {
        return extra;
    }

    @Override
    public String getBaseName() {
        // For a name that is not a GridFS name this returns "", not the name itself.
        return stripGridFsSuffix(name);
    }

    @Override
    public boolean isGridFsPair() {
        if (name.endsWith(".files")) {
           String baseName = name.substring(0, name.length() - ".files".length());
           return parent.getDatabaseNode().hasCollection(baseName +".chunks");
        }
        if (name.endsWith(".chunks")) {
            String baseName = name.substring(0, name.length() - ".chunks".length());
            return parent.getDatabaseNode().hasCollection(baseName +".files");
        }
        return false;
    }

    /**
     * Checks only the suffix: "photos.files" and "x.chunks" both match, with or without a partner
     * collection.
     */
    public static boolean isGridFsName(String name) {
        if (name.endsWith(".files")) {
            return true;
        }
        if (name.endsWith(".chunks")) {
            return true;
        }
        return false;
    }

    /**
     * Example: "fs.chunks" gives "fs", while "orders" gives "".
     */
    public static String stripGridFsSuffix(String name) {
        if (name.endsWith(".files")) {
            return name.substring(0,  name.length() - ".files".length());
        }
        if (name.endsWith(".chunks")) {
            return name.substring(0,  name.length() - ".chunks".length());
        }
        return "";
    }

    public boolean isVirtual() {
        return false;
    }

    public void addDocument(FieldNode member) {
        children.add(member);
    }

    public List getDocuments() {
        return children.getFields();
    }
    public void removeDocument(FieldNode f) {
        children.remove(f);
    }

    /**
     * Linear scan by exact field name; findDocument returns the first match, or null.
     */
    public boolean hasDocument(String name) {
        for (FieldNode field : (List<FieldNode>)children.getFields()) {
            if (field.getFieldName().equals(name)) {
                return true;
            }
        }
        return false;
    }
    public FieldNode findDocument(String name) {
        for (FieldNode field : (List<FieldNode>)children.getFields()) {
            if (field.getFieldName().equals(name)) {
                return field;
            }
        }
        return null;
    }
    /**
     * Copies only the hidden state from the given node onto the same-named child; other fields are
     * left as they are, and an unknown name is ignored.
     */
    public void updateDocument(FieldNode document) {
        FieldNode row = findDocument(document.getFieldName());
        if (row != null) {
            row.setVisible(!document.isHidden());
        }
    }

    /**
     * Compares collection name and database name only, so same-named collections on different
     * connections count as the same.
     */
    public boolean isSameCollection(CollectionRef node) {
        if (node == null) {
            return false;
        }
        return name.equals(node.getName()) && getDatabaseName().equals(node.getDatabaseName());
    }

    /**
     * For capped collections and names starting with "system.buckets.", the collection is
     * removable only when no child is flagged. Otherwise it needs at least one child, and only the
     * first child's flag counts. For example, with children [unflagged, flagged] the result is
     * true, and with no children it is false.
     */
    public boolean isRemovable() {
        if (Boolean.TRUE.equals(getCapped())) {
            return ((List<FieldNode>)children.getFields()).stream().noneMatch(e -> e.isFlagged());
        }
        if (name.startsWith("system.buckets.")) {
            return ((List<FieldNode>)children.getFields()).stream().noneMatch(e -> e.isFlagged());
        }
        if (!children.getFields().isEmpty() && !((FieldNode)children.getFields().get(0)).isFlagged()) {
            return true;
        }
        return false;
    }

    public void clear() {
        children.clear();
    }

    /**
     * Refuses names under "system.", detached nodes, servers older than 3.2.0 and the admin, local
     * and config databases; any other case is allowed.
     */
    public boolean isModifiable() {
        if (name == null) {
            return false;
        }
        if (name.startsWith("system.")) {
            return false;
        }
        ServerConnection client = getConnection();
        if (client == null) {
            return false;
        }
        if (!client.isAtLeast(ServerVersion.of(3, 2, 0))) {
            return false;
        }
        return isUserDatabase(getDatabaseName());
    }

    public static boolean isUserDatabase(String databaseName) {
        if ("admin".equals(databaseName) ||
            "local".equals(databaseName) ||
            "config".equals(databaseName)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public void fillDetails(Consumer setter, boolean bold) {
        if (setter == null) {
            return;
        }
        ServerConnection client = getConnection();
        if (client == null) {
            return;
        }
        if (bold) {
            client.getStatsCache().invalidateCollectionStats(getDatabaseName(), getName());
        }

        final ListenableFuture<Document2> future = client.getStatsCache().getCollectionStats(getDatabaseName(), getName());
        // Runnable::run runs the listener on the thread that completes the future, or at once if
        // the future is already done. The 100 ms get therefore only reads an available result.
        // Error paths send the header text with a status line, while success replaces it with a
        // freshly built summary.
        future.addListener(() -> {
            StyledString sb = new StyledString();
            NumberFormatter.append(sb, NumberFormatter.keyValue("Collection:", getName()));
            NumberFormatter.append(sb, buildDetails());

            if (future.isCancelled()) {
                sb.append("\nCancelled");
                setter.accept(sb);
                return;
            }

            Document2 o = null;
            try {
                o = future.get(100, TimeUnit.MILLISECONDS);
            } catch(ExecutionException ignored) {
                sb.append("\nUnable to retrieve collection stats.");
                setter.accept(sb);
            } catch(InterruptedException ignored) {
                sb.append("\nInterrupted");
                setter.accept(sb);
            } catch(TimeoutException ignored) {
                sb.append("\nTimed out");
                setter.accept(sb);
            }
            if (o != null) {
                setter.accept(buildStatsText(o, buildDetails(), clustered));
            }
        }, Runnable::run);
    }

    /**
     * The summary lists ns, details and count, size, storageSize, nindexes and totalIndexSize when
     * each value is a Number, plus the fetch time for timestamped documents. Count uses US
     * grouping, so 1234567 becomes "1,234,567". Any exception keeps the lines appended so far, and
     * an empty result becomes null.
     */
    private static StyledString buildStatsText(Document2 o, StyledString details, boolean clustered) {
        if (o == null) {
            return null;
        }

        StyledString sb = new StyledString();
        try {
            Object value = o.getValue("ns");
            if (value instanceof String) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Collection:", value.toString()));
            }
            if (clustered) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Clustered:", String.valueOf(clustered)));
            }
            NumberFormatter.append(sb, details);

            value = o.getValue("count");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Count:", NumberFormat.getNumberInstance(Locale.US).format(value)));
            }

            value = o.getValue("size");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Size:", NumberFormatter.formatSize((Number)value)));
            }

            value = o.getValue("storageSize");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Storage Size:", NumberFormatter.formatSize((Number)value)));
            }

            value = o.getValue("nindexes");
            if (value instanceof Number) {
                // clustered collections count one more index
                if (clustered) {
                    // For example, nindexes 2 on a clustered collection is shown as 3.
                    value = ((Number)value).intValue() + 1;
                }
                NumberFormatter.append(sb, NumberFormatter.keyValue("Indexes:", NumberFormat.getNumberInstance(Locale.US).format(value)));
            }

            value = o.getValue("totalIndexSize");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Total Index Size:", NumberFormatter.formatSize((Number)value)));
            }
            if (o instanceof TimestampedDocument) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Stats Fetched:", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(((TimestampedDocument)o).getTimestamp())));
            }
        } catch(Throwable ignored) {

        }
        return (sb.isEmpty()) ? null : sb;
    }
}
