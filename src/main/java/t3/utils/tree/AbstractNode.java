/*
 * Models a named node inside a folder of a database node and links it to the server connection,
 * the annotation store and the colour store that sit above it. The constructor derives an
 * immutable dotted path and a UUID from the parent folder. Each getter walks upward from the
 * folder through the database node and its MongoDatabase2, and yields null or a default as soon as
 * a link is missing. Alias, note, expanded state, colour and rename are all keyed by database
 * name, folder key and node name, so renaming without calling rename leaves stored annotations
 * under the old name. Equality combines the parent folder and the UUID.
 */
package t3.utils.tree;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ServerConnection;
import t3.utils.tree.folder.FolderNode;

public abstract class AbstractNode extends TreeNode {
    /**
     * Mutable, but path and uid are fixed at construction from the parent given then.
     */
    protected FolderNode parent;
    protected String name;
    protected final String path;

    private boolean flagged = false;
    private boolean hidden = false;
    private final UUID uid;

    /**
     * A null parent is only logged, not rejected; such a node gets an empty path and a random
     * UUID, and every upward lookup then returns null, "" or the superclass default.
     */
    public AbstractNode(String name, FolderNode parent) {
        if (parent == null) {
            Logger.error("Creating ListCollectionsNode with null parent!");
        }
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            // For example, a database path "srv/shop" and name "orders" give "srv/shop.orders".
            this.path = parent.getDatabaseNode().getPath() +"."+name;
            this.uid = parent.createUid(name);
        } else {
            this.path = "";
            this.uid = UUID.randomUUID();
        }
    }

    public FolderNode getFolder() {
        return parent;
    }

    @Override
    public MongoCollection2 getDatabase() {
        if (parent == null) {
            return null;
        }
        return parent.getDatabaseNode();
    }

    public UUID getUid() {
        return uid;
    }
    /**
     * Returns "" rather than null when the node is detached, so callers can pass the result
     * straight to the annotation and colour stores.
     */
    public String getDatabaseName() {
        MongoCollection2 parentRef = getDatabase();
        if  (parentRef == null) {
            return "";
        }
        return parentRef.getName();
    }

    @Override
    public ServerConnection getConnection() {
        MongoCollection2 database = getDatabase();
        if (database == null) {
            return null;
        }
        MongoDatabase2 connection = database.getConnection2();
        if (connection == null) {
            return null;
        }
        return connection.getConnection();
    }

    @Override
    public MongoDatabase2 getServer() {
        MongoCollection2 database = getDatabase();
        if (database == null) {
            return null;
        }
        MongoDatabase2 connection = database.getConnection2();
        if (connection == null) {
            return null;
        }
        return connection.getServer();
    }

    /**
     * Delegates to the folder, so the node itself keeps its parent reference after removal.
     */
    public void remove() {
        if (parent == null) {
            return;
        }
        parent.removeChild(this);
    }

    public boolean isFlagged() {
        return flagged;
    }
    public void setFlagged(boolean b) {
        flagged = b;
    }
    public boolean isHidden() {
        return hidden;
    }
    /**
     * Stored inverted: setVisible(false) makes isHidden() return true.
     */
    public void setVisible(boolean visible) {
        hidden = !visible;
    }
    public String getBaseName() {
        return "";
    }
    public boolean isGridFsPair() {
        return false;
    }
    @Override
    public String getName() {
        return name;
    }

    /**
     * Changes only the in-memory label; stored annotations and colours stay keyed by the old name
     * unless rename is also called.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Moves annotations from the triple (database, folder key, current name) to (database, folder
     * key, new name); it does not change this node's own name field.
     */
    public void rename(String name) {
        ServerConnection client = getConnection();
        client.getAnnotations().rename(new String[] {getDatabaseName(), getFolder().getKey(), getName()}, new String[] {getDatabaseName(), getFolder().getKey(), name});
    }

    /**
     * Asks the connection for the collection UUID by database and node name; returns null when the
     * node has no connection.
     */
    private UUID findUid() {
        ServerConnection client = getConnection();
        if (client == null) {
            return null;
        }
        return client.getCollectionUid(getDatabaseName(), getName());
    }

    @Override
    public String getAlias() {
        return getConnection().getAnnotations().getAlias(findUid(), getDatabaseName(), getFolder().getKey(), getName());
    }
    @Override
    public void setAlias(String alias) {
        getConnection().getAnnotations().setAlias(alias, findUid(), getDatabaseName(), getFolder().getKey(), getName());
    }
    @Override
    public String getNote() {
        return getConnection().getAnnotations().getNote(findUid(), getDatabaseName(), getFolder().getKey(), getName());
    }
    @Override
    public void setNote(String note) {
        getConnection().getAnnotations().setNote(note, findUid(), getDatabaseName(), getFolder().getKey(), getName());
    }
    @Override
    public Boolean getExpanded() {
        return getConnection().getAnnotations().getExpanded(findUid(), getDatabaseName(), getFolder().getKey(), getName());
    }
    @Override
    public void setExpanded(Boolean expanded) {
        ServerConnection client = getConnection();
        UUID fieldUid = client.getCollectionUid(getDatabaseName(), getName());
        client.getAnnotations().setExpanded(expanded, fieldUid, getDatabaseName(), getFolder().getKey(), getName());
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Falls back to the superclass colour when either the connection or the folder is missing,
     * since the colour key needs both.
     */
    @Override
    public Color getColor() {
        if (getConnection() == null) {
            return super.getColor();
        }
        if (getFolder() == null) {
            return super.getColor();
        }
        return getConnection().getColors().getColor(getDatabaseName(), getFolder().getKey(), getName());
    }

    @Override
    public void setColor(Color color) {
        if (getConnection() == null) {
            return;
        }
        if (getFolder() == null) {
            return;
        }
        getConnection().getColors().setColor(color, getDatabaseName(), getFolder().getKey(), getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AbstractNode) {
            AbstractNode cmp = (AbstractNode)obj;
            return Objects.equals(parent, cmp.parent) && Objects.equals(uid, cmp.uid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, uid);
    }

    @Override
    public TreeNode getParent() {
        return getFolder();
    }
}
