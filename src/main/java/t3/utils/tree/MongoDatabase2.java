package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import t3.utils.connman.ServerConnection;

/**
 * Tree node for one open connection, the root above its database nodes.
 */
public class MongoDatabase2 extends TreeNode {
    private final ServerConnection connection;
    private final List<MongoCollection2> databases = new ArrayList<>();
    private boolean loaded = false;

    public MongoDatabase2(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * Called by each database node built under this connection.
     */
    public void register(MongoCollection2 database) {
        databases.add(database);
    }

    /**
     * The database nodes, read from the server on first use after creation or {@link #refresh()}. A database still
     * on the server keeps its node, emptied so that its folders are read again.
     */
    public List<MongoCollection2> getDatabases() {
        if (!loaded) {
            loaded = true;
            List<MongoCollection2> known = new ArrayList<>(databases);
            databases.clear();
            try {
                for (String name : connection.getDatabaseNames()) {
                    MongoCollection2 database = known.stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
                    if (database == null) {
                        new MongoCollection2(name, this);
                    } else {
                        database.clear();
                        databases.add(database);
                    }
                }
            } catch (MongoException | IllegalStateException e) {
                Logger.warn("Cannot read the databases of {}: {}", getName(), e.getMessage());
            }
        }
        return databases;
    }

    /**
     * The databases are read again when next used.
     */
    public void refresh() {
        loaded = false;
    }

    @Override
    public ServerConnection getConnection() {
        return connection;
    }

    @Override
    public MongoCollection2 getDatabase() {
        return null;
    }

    @Override
    public MongoDatabase2 getServer() {
        return this;
    }

    @Override
    public String getName() {
        return connection.getName();
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public TreeNode getParent() {
        return null;
    }
}
