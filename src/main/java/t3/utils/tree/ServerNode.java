/*
 * Represents one replica-set member beneath a ReplicaSetNode. Connection, database and config all
 * come from that parent, while the name, primary flag, sort order and details come from the
 * ServerInfo. Its color is stored in the connection's preferences under a key built from host and
 * port, so the color belongs to the member rather than to one node object. Two nodes are equal
 * only when both the parent and the server match.
 */
package t3.utils.tree;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.connman.Connection2;
import app.utils.TextUtils;

public class ServerNode extends TreeNode implements Comparable {
    ReplicaSetNode replicaSet;
    t3.utils.connman.replica.ServerInfo server;

    public ServerNode(t3.utils.connman.replica.ServerInfo server, ReplicaSetNode replicaSet) {
        this.server = server;
        this.replicaSet = replicaSet;
    }

    public boolean isPrimary() {
        return getServer().getStatus().isPrimary();
    }

    public t3.utils.connman.ServerConnection getConnection() {
        return replicaSet.getConnection();
    }

    public MongoCollection2 getDatabase() {
        return replicaSet.getDatabase();
    }

    public ReplicaSetNode getReplicaSet() {
        return replicaSet;
    }

    public String getName() {
        return server.toString();
    }

    public t3.utils.connman.replica.ServerInfo getServer() {
        return server;
    }

    public Connection2 getConfig() {
        return getConnection().getConfig();
    }

    public Color getColor() {
        // The key joins host and port with no separator; host "db1" and port 27017 give
        // "db127017".
        return getConnection().getPreferences().getColor("$'replica set colors", server.getHost()+server.getPort());
    }

    public void setColor(Color color) {
        getConnection().getPreferences().setColor(color,"$'replica set colors", server.getHost()+server.getPort());
    }

    public boolean isExpandable() {
        return true;
    }

    public void fillDetails(Consumer<StyledString> consumer, boolean showGridDetails) {
        t3.utils.connman.replica.ServerStatus config = getServer().getStatus();
        // Description and formatted details are joined by a newline, and trim drops the stray
        // leading or trailing newline when either part is empty.
        consumer.accept(new StyledString(String.format("%s\n%s", config.description, TextUtils.format(config.details)).trim()));
    }

    @Override
    public int compareTo(Object o) {
        // Objects that are not ServerNode compare as equal, returning 0 instead of throwing, so a
        // mixed list still sorts without an exception.
        if (!(o instanceof ServerNode)) {
            return 0;
        }

        ServerNode node = (ServerNode)o;
        return server.compareTo(node.getServer());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerNode)) return false;

        ServerNode that = (ServerNode) o;

        return  Objects.equals(replicaSet, that.replicaSet) &&
                Objects.equals(server, that.server);
    }

    @Override
    public int hashCode() {
        return Objects.hash(replicaSet, server);
    }

    /**
     * The parent is always the replica set given to the constructor.
     */
    @Override public TreeNode getParent() {
        return getReplicaSet();
    }
}
