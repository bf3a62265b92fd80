package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.utils.concurrent.TaskExecutor;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;

/**
 * Opens, off the UI thread, the connection a profiler tab uses on a replica set; each profiled server is a
 * member the tab's connection selector offers.
 */
class ReplicaSetConnector {

	ConnectionTask connect(Connection2 settings, CollectionConfig session) {
		// Runs on TaskExecutor.executor, not on the UI thread. A failure to open is logged and
		// returned as an error result, so the future does not complete with an exception.
		return new ConnectionTask(CompletableFuture.supplyAsync(() -> {
			try {
				ServerConnection connection = ServerConnection.open(settings);
				List<ServerConnection> members = new ArrayList<>();
				// The opened connection is the only member listed.
				members.add(connection);
				return new ConnectionResult(connection, ReplicaMembersResult.of(members));
			} catch (Exception e) {
				Logger.error(e, "Cannot connect to {} for {}", settings.getDisplayName(), session.getConnection());
				return new ConnectionResult(e);
			}
		}, TaskExecutor.executor));
	}
}
