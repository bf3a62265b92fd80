package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ServerConnection;

/**
 * Tree node for one open connection, the root above its database nodes.
 */
public class MongoDatabase2 extends TreeNode {
    private final ServerConnection connection;
    private final List<MongoCollection2> databases = new ArrayList<>();

    public MongoDatabase2(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * Called by each database node built under this connection.
     */
    public void register(MongoCollection2 database) {
        databases.add(database);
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
