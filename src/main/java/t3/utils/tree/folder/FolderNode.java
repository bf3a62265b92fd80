package t3.utils.tree.folder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import t3.utils.tree.AbstractNode;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.TreeNode;

/**
 * A folder of a database node (collections, views, users...). Its entries are read from the server on load, or on
 * first use after it was invalidated or cleared.
 */
public abstract class FolderNode extends TreeNode {
    private final MongoCollection2 database;
    private final String name;
    private final String key;
    private final List<AbstractNode> items = new ArrayList<>();
    /**
     * False until the first load, and again after invalidate or clear; getItems loads while it is
     * false.
     */
    private boolean loaded = false;

    protected FolderNode(MongoCollection2 database, String name, String key) {
        this.database = database;
        this.name = name;
        this.key = key;
    }

    /**
     * Reads the folder's entries from the database; each entry adds itself to this folder.
     */
    protected abstract void read(MongoDatabase database);

    public MongoCollection2 getDatabaseNode() {
        return database;
    }

    /**
     * The folder's part of the paths under which notes, aliases and colours of its entries are kept.
     */
    public String getKey() {
        return key;
    }

    /**
     * The same name in the same folder of the same database always gives the same uid.
     */
    public UUID createUid(String name) {
        // A name-based (MD5, version 3) UUID of database path, key and name, e.g. of the path
        // followed by "/views/v1".
        return UUID.nameUUIDFromBytes((database.getPath() + "/" + key + "/" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void addChild(AbstractNode child) {
        items.add(child);
    }

    public void removeChild(AbstractNode child) {
        items.remove(child);
    }

    public void load() {
        items.clear();
        // Marked loaded before reading, so a getItems call made during read starts no second load.
        // A read that fails also leaves the folder loaded, with no retry until it is invalidated
        // or cleared.
        loaded = true;
        try {
            read(database.getConnection().getDatabase(database.getName()));
        } catch (MongoException | IllegalStateException e) {
            // Server errors and IllegalStateException are logged, not thrown. The folder keeps
            // whatever entries were added before the failure.
            Logger.warn("Cannot read the {} of {}: {}", key, database.getName(), e.getMessage());
        }
    }

    /**
     * Loads the folder now and hands each entry to the consumer.
     */
    public void reload(Consumer consumer) {
        load();
        if (consumer != null) {
            // Iterates a copy, so the consumer may add or remove children of this folder without
            // breaking the loop.
            new ArrayList<>(items).forEach(consumer);
        }
    }

    /**
     * The entries are read again when next used.
     */
    public void invalidate() {
        // The current entries stay in place until then.
        loaded = false;
    }

    public void clear() {
        items.clear();
        loaded = false;
    }

    public List getItems() {
        if (!loaded) {
            load();
        }
        // The live list, not a copy: changing it changes the folder.
        return items;
    }

    public boolean hasItems() {
        return !getItems().isEmpty();
    }

    public AbstractNode find(String name) {
        for (AbstractNode item : (List<AbstractNode>)getItems()) {
            // Exact, case-sensitive match; the first entry with the name wins, and null means
            // none.
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public boolean contains(String name) {
        return find(name) != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public MongoCollection2 getDatabase() {
        return database;
    }

    @Override
    public TreeNode getParent() {
        return database;
    }
}
