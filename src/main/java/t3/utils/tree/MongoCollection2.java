/*
 * Serves as the tree node that groups one database's collections, functions, views, streams,
 * users, roles and indexes into seven folders. It registers with its MongoDatabase2 and derives a
 * slash path from that connection's path. Lookups search the folders, with collection lookups also
 * falling back to views. Annotations and colours are keyed by this node's name alone. fillDetails
 * requests database stats from the connection's stats cache and, once the future completes,
 * formats them into a StyledString for the caller. Equality uses the name and the owning
 * MongoDatabase2.
 */
package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.NumberFormatter;
import t3.utils.connman.ServerConnection;
import app.utils.document.Document2;
import app.utils.document.TimestampedDocument;
import t3.utils.tree.folder.CollectionsFolder;
import t3.utils.tree.folder.FunctionsFolder;
import t3.utils.tree.folder.IndexesFolder;
import t3.utils.tree.folder.RolesFolder;
import t3.utils.tree.folder.StreamsFolder;
import t3.utils.tree.folder.UsersFolder;
import t3.utils.tree.folder.ViewsFolder;

public class MongoCollection2 extends TreeNode {
    private final String name;
    private final String path;
    private final MongoDatabase2 connection;

    private final CollectionsFolder collections;
    private final FunctionsFolder functions;
    private final ViewsFolder views;
    private final StreamsFolder streams;
    private final UsersFolder users;
    private final RolesFolder roles;
    private final IndexesFolder indexes;

    /**
     * The connection must not be null, since its path is read at once. The node registers itself
     * with the connection before its seven folders are created.
     */
    public MongoCollection2(String name, MongoDatabase2 connection) {
        this.name = name;
        this.connection = connection;
        // For example, a connection path "srv" and name "shop" give "srv/shop".
        path = connection.getConnection().getPath()+"/"+name;

        connection.register(this);

        this.collections = new CollectionsFolder(this);
        this.functions = new FunctionsFolder(this);
        this.streams = new StreamsFolder(this);
        this.views = new ViewsFolder(this);
        this.users = new UsersFolder(this);
        this.roles = new RolesFolder(this);
        this.indexes = new IndexesFolder(this);
    }

    /**
     * Loads all seven folders in a fixed order; forEachItem takes a different route of
     * invalidating some folders and reloading others.
     */
    public void refresh() {
        collections.load();
        functions.load();
        views.load();
        streams.load();
        users.load();
        roles.load();
        indexes.load();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return getConnection().getAnnotations().getAlias(getName());
    }
    @Override
    public void setAlias(String alias) {
        getConnection().getAnnotations().setAlias(alias, getName());
    }
    @Override
    public String getNote() {
        return getConnection().getAnnotations().getNote(getName());
    }
    @Override
    public void setNote(String annotation) {
        getConnection().getAnnotations().setNote(annotation, getName());

    }
    @Override
    public Boolean getExpanded() {
        return getConnection().getAnnotations().getExpanded(getName());
    }
    @Override
    public void setExpanded(Boolean expanded) {
        getConnection().getAnnotations().setExpanded(expanded, getName());
    }

    /**
     * Removes only the stored annotations for this name; the folders and the tree are left as they
     * are.
     */
    public void drop() {
        getConnection().getAnnotations().removeDatabase(name);
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns a new list, so callers may change it without affecting the folder. listViews and
     * listFunctions instead return the folder's own list or an immutable empty list.
     */
    public List listCollections() {
        List list = new ArrayList();
        if (hasCollections()) {
            list.addAll(collections.getItems());
        }
        return list;
    }

    public List listViews() {
        if (hasViews()) {
            return views.getItems();
        }
        return Collections.emptyList();
    }

    public List listFunctions() {
        if (hasFunctions()) {
            return functions.getItems();
        }
        return Collections.emptyList();
    }

    public MongoDatabase2 getConnection2() {
        return connection;
    }

    /**
     * True when the name is either a collection or a view, which lets GridFS pairing and other
     * checks treat views like collections.
     */
    public boolean hasCollection(String name) {
        return collections.contains(name) || views.contains(name);
    }

    public boolean hasFunction(String name) {
        return functions.contains(name);
    }

    /**
     * Searches collections first and then views, so a name found in both resolves to the
     * collection. Both results are cast to CollectionRef.
     */
    public CollectionRef findCollection(String name) {
        CollectionRef collection = (CollectionRef)collections.find(name);
        if (collection != null) {
            return collection;
        }
        return (CollectionRef)views.find(name);
    }
    public FunctionRef findFunction(String name) {
        return (FunctionRef)functions.find(name);
    }
    public NoteNode findStream(String name) {
        return (NoteNode)streams.find(name);
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean hasCollections() {
        return collections.hasItems();
    }
    public boolean hasViews() {
        return views.hasItems();
    }
    public boolean hasStreams() {
        return streams.hasItems();
    }
    public boolean hasFunctions() {
        return functions.hasItems();
    }

    public void clear() {
        collections.clear();
        functions.clear();
        views.clear();
        streams.clear();
        users.clear();
        roles.clear();
        indexes.clear();
    }

    @Override
    public ServerConnection getConnection() {
        if (connection == null) {
            return null;
        }
        return connection.getConnection();
    }

    @Override
    public MongoDatabase2 getServer() {
        if (connection == null) {
            return null;
        }
        return connection.getServer();
    }

    public String getConnectionName() {
        if (connection == null) {
            return "";
        }
        return connection.getName();
    }

    /**
     * Only the users, roles and indexes folders receive the consumer through reload. Collections,
     * functions, streams and views are just invalidated, so they are reloaded later, not during
     * this call.
     */
    public void forEachItem(Consumer filter) {
        collections.invalidate();
        functions.invalidate();
        streams.invalidate();
        views.invalidate();
        users.reload(filter);
        roles.reload(filter);
        indexes.reload(filter);
    }

    /**
     * Returns null for a null name or when the views folder has no items, and otherwise returns
     * the first view whose name matches exactly.
     */
    public ViewRef findViewByName(String name) {
        if (null == name) {
            return null;
        }
        if (views.hasItems()) {
            for(ViewRef view: (List<ViewRef>)views.getItems()) {
                if (view.getName().equals(name)) {
                    return view;
                }
            }
        }
        return null;
    }

    public CollectionRef findCollectionByName(String name) {
        if (null == name) {
            return null;
        }
        if (collections.hasItems()) {
            for(CollectionRef collection: (List<CollectionRef>)collections.getItems()) {
                if (collection.getName().equals(name)) {
                    return collection;
                }
            }
        }
        return null;
    }

    public boolean isExternal() {
        return isExternalName(name);
    }

    /**
     * Case-insensitive, so "$EXTERNAL" and "$External" both match; null gives false.
     */
    public static boolean isExternalName(String name) {
        if (name == null) {
            return false;
        }
        return name.toLowerCase().equals("$external");
    }

    /**
     * Every element must be a MongoCollection2, since each one is cast during the loop.
     */
    public static boolean containsExternal(List members) {
        for(MongoCollection2 databaseName : (List<MongoCollection2>)members) {
            if (databaseName.isExternal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colours are keyed by database name only, unlike child nodes, which add a folder key and node
     * name.
     */
    @Override
    public void setColor(Color color) {
        getConnection().getColors().setColor(color, getName());
    }

    @Override
    public Color getColor() {
        return getConnection().getColors().getColor(getName());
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
            client.getStatsCache().invalidateDatabaseStats(getName());
        }

        final ListenableFuture<Document2> future = client.getStatsCache().getDatabaseStats(getName());
        future.addListener(() -> {
            StyledString sb = new StyledString();
            NumberFormatter.append(sb, NumberFormatter.keyValue("Database:", getName()));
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
                setter.accept(buildStatsText(o, buildDetails()));
            }
        }, Runnable::run);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    /**
     * Unlike the collection version, this never returns null: a null document gives an empty
     * string, and a document with no known numeric fields still returns the details. Any exception
     * keeps whatever lines were already appended.
     */
    private static StyledString buildStatsText(Document2 o, StyledString details) {
        if (o == null) {
            return new StyledString("");
        }
        StyledString sb = new StyledString();
        try {
            Object value = o.getValue("db");
            if (value instanceof String) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Database:", value.toString()));
            }
            NumberFormatter.append(sb, details);

            value = o.getValue("collections");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Collections:", NumberFormat.getNumberInstance(Locale.US).format(value)));
            }
            value = o.getValue("objects");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Objects:", NumberFormat.getNumberInstance(Locale.US).format(value)));
            }

            value = o.getValue("dataSize");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Data Size:", NumberFormatter.formatSize((Number)value)));
            }

            value = o.getValue("storageSize");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Storage Size:", NumberFormatter.formatSize((Number)value)));
            }

            value = o.getValue("indexes");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Indexes:", NumberFormat.getNumberInstance(Locale.US).format(value)));
            }

            value = o.getValue("indexSize");
            if (value instanceof Number) {
                NumberFormatter.append(sb, NumberFormatter.keyValue("Index Size:", NumberFormatter.formatSize((Number)value)));
            }
            if (o instanceof TimestampedDocument) {
                TimestampedDocument d = (TimestampedDocument)o;
                NumberFormatter.append(sb, NumberFormatter.keyValue("Stats Fetched:", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(d.getTimestamp())));
            }
        } catch(Throwable ignored) {

        }
        return sb;
    }

    public CollectionsFolder getCollectionMap() {
        return collections;
    }

    public FunctionsFolder getFunctionMap() {
        return functions;
    }

    public ViewsFolder getViewMap() {
        return views;
    }

    public StreamsFolder getStreamMap() {
        return streams;
    }

    public UsersFolder getUserMap() {
        return users;
    }

    public RolesFolder getRoleMap() {
        return roles;
    }

    public IndexesFolder getIndexMap() {
        return indexes;
    }

    /**
     * Only collections, functions and views count, so a database holding just streams, users,
     * roles or indexes is reported empty.
     */
    public boolean isEmpty() {
        if (!listCollections().isEmpty()) {
            return false;
        }
        if (!listFunctions().isEmpty()) {
            return false;
        }
        if (!listViews().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MongoCollection2)) {
            return false;
        }
        MongoCollection2 cmp = (MongoCollection2)obj;
        return Objects.equals(name, cmp.name) &&
            Objects.equals(connection, cmp.connection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, connection);
    }

    @Override
    public TreeNode getParent() {
        return getConnection2();
    }
}
