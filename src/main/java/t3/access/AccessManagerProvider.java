/*
 * Process-wide login provider for the Access Manager. startLogin runs DesktopLoginFlow.login off
 * the calling thread and hands its LoginResult back through a future. getDefaultConnections builds
 * a fixed two-level connection tree: each group entry's id is carried by its remote entries as
 * their parent id.
 */
package t3.access;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.common.auth.CallbackListener;
import t3.utils.connman.Connection2;
import t3.utils.connman.server.ServerAddress;

public final class AccessManagerProvider implements LoginProvider {
    private static AccessManagerProvider instance;
    /**
     * Built together with the provider, so the DesktopLoginFlow constructor validates the
     * configured endpoint when the provider is first created.
     */
    private DesktopLoginFlow loginFlow = new DesktopLoginFlow();

    private AccessManagerProvider() {
    }

    /**
     * If construction throws, the error is logged and null is returned; the next call tries again.
     */
    public static AccessManagerProvider getInstance() {
        if (instance == null)
            try {
                instance = new AccessManagerProvider();
            } catch (Exception e) {
                Logger.error("Failed to create Access Manager", e);
            }
        return instance;
    }

    @Override
    public CompletableFuture startLogin(CallbackListener callback) {
        // The login runs on the common fork-join pool; the result is printed and the future completes
        // with it (or with the error). The callback is not used: the flow takes its code at its loopback.
        return CompletableFuture
                .supplyAsync(() -> this.loginFlow.login())
                .whenComplete((loginResult, error) -> System.out.println(loginResult));
    }

    @Override
    public void logUserOut() {

    }

    /**
     * Returns six entries: a group followed by its two remote members, twice over. Group ids are
     * random, so each call yields a new tree whose ids match no earlier call.
     */
    public List<Connection2> getDefaultConnections() {
        List<Connection2> connections = new ArrayList<>();

        // Generate group IDs
        UUID analyticsGroupId = UUID.randomUUID();
        UUID userGroupId = UUID.randomUUID();

        // Analytics connections (group)
        connections.add(createConnection("Analytics Platform", analyticsGroupId));
        connections.add(createRemoteConnection("Production Cluster", "prod-analytics.example", 27017, analyticsGroupId));
        connections.add(createRemoteConnection("Staging Cluster", "staging-analytics.example", 27017, analyticsGroupId));

        // User service connections (group)
        connections.add(createConnection("User Service", userGroupId));
        connections.add(createRemoteConnection("Users DB", "users.example", 27017, userGroupId));
        connections.add(createRemoteConnection("Auth DB", "auth.example", 27017, userGroupId));

        return connections;
    }

    private static Connection2 createConnection(String name, UUID groupId) {
        Connection2 conn = new Connection2();
        // The group's id is the given UUID, which the members built by createRemoteConnection
        // reference as their parent.
        conn.setId(groupId);
        conn.setName(name);
        conn.setGroup(true);
        conn.setManageable(true);
        return conn;
    }

    private static Connection2 createRemoteConnection(String name, String host, int port, UUID groupId) {
        Connection2 conn = new Connection2();
        conn.setId(UUID.randomUUID());
        conn.setName(name);
        conn.setGroup(false);
        // Links the member to its group; each member gets its own random id, so only the parent id
        // ties it to the group.
        conn.setParentId(groupId);
        conn.setManageable(true);
        ServerAddress server = new ServerAddress(host, port);
        conn.setServerAddress(server);
        return conn;
    }
}
