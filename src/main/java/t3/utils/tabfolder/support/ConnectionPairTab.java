/*
 * Base for tab content tied to two server connections, a source and a target, each kept both as a
 * connection object and as a UUID. Restoring code passes a saved UUID to resolveSource or
 * resolveTarget, either directly or through withSource/withTarget, which queue the lookup until
 * the tab is active. loadSourceAndTarget instead runs both lookups on the display. Each lookup
 * asks ConnectionManager whether the id exists, fetches the connection from MainWindow's registry
 * and shows an error dialog when it cannot. writeConnectionInfo writes the connection ids and
 * server versions back into settings.
 */
package t3.utils.tabfolder.support;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.MainWindow;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.export.dialogs.ConnectionMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.session.SettingsMap;
import t3.utils.widgets.DisplayDpi;

public abstract class ConnectionPairTab extends TabContent {

	private ServerConnection target = null;
	private UUID targetId = null;
	private ServerConnection source = null;
	private UUID sourceId = null;

	/**
	 * Only the connection objects are set here; sourceId and targetId stay null until a resolve or
	 * load call records them.
	 */
	public ConnectionPairTab(Composite parent, int style, ServerConnection target, ServerConnection source) {
		super(parent, style);
		this.target = target;
		this.source = source;
	}

	/**
	 * Each side is written under a 'source.' or 'target.' prefix and skipped when its connection
	 * is null, so a tab with only a target writes just the two target keys.
	 */
	protected void writeConnectionInfo(SettingsMap settings) {
		ServerConnection conn = getSource();
		if (conn != null) {
			settings.put("source.connectionId", conn.getConnectionId().toString());
			settings.put("source.serverVersion", conn.getServerInfo().getVersion());
		}
		conn = getTarget();
		if (conn != null) {
			settings.put("target.connectionId", conn.getConnectionId().toString());
			settings.put("target.serverVersion", conn.getServerInfo().getVersion());
		}
	}

	/**
	 * Shared body of resolveSource and resolveTarget; the two callbacks decide which side's fields
	 * are filled. A null id returns null without touching any field or showing a dialog. Otherwise
	 * the id is stored before the lookup, so getSourceId/getTargetId report it even when the
	 * lookup fails and the connection field stays unset.
	 */
	private ServerConnection lookupConnection(
		UUID connId,
		String label,
		Consumer<UUID> setId,
		Consumer<ServerConnection> setConn
	) {
		if (connId == null)
			return null;

		setId.accept(connId);
		// There are two failure dialogs: one when the id is known but the registry returns null,
		// and one when ConnectionManager no longer knows the id.
		if (ConnectionManager.getInstance().contains(connId)) {
			final ServerConnection c = MainWindow.getInstance().getConnections().getConnection(connId, false);
			if (c != null) {
				setConn.accept(c);
				return c;
			} else {
				MessageDialogs.showError(
					MainWindow.getShell(),
					ConnectionMessages.connectionOpenFailed(label),
					ConnectionMessages.connectionReopenFailed(label)
				);
			}
		} else {
			MessageDialogs.showError(
				MainWindow.getShell(),
				ConnectionMessages.connectionNotFound(label),
				ConnectionMessages.connectionNoLongerSaved(label)
			);
		}
		return null;
	}

	protected final ServerConnection resolveSource(UUID connId) {
		return lookupConnection(
			connId,
			"source",
			this::setSourceId,
			this::setSource
		);
	}

	protected final ServerConnection resolveTarget(UUID connId) {
		return lookupConnection(
			connId,
			"target",
			this::setTargetId,
			this::setTarget
		);
	}

	/**
	 * The lookup and the consumer run later, from the queue that TabContent flushes once this
	 * tab's control is the selected tab. queueUntilActive throws IllegalStateException while
	 * isRestoring() is true. A failed lookup or a null consumer skips the consumer.
	 */
	protected final void withSource(UUID connId, Consumer<ServerConnection> consumer) {
		queueUntilActive(() -> {
			ServerConnection source = resolveSource(connId);
			if (source != null && consumer != null) {
				consumer.accept(source);
			}
		});
	}

	protected final void withTarget(UUID connId, Consumer<ServerConnection> consumer) {
		queueUntilActive(() -> {
			ServerConnection target = resolveTarget(connId);
			if (target != null && consumer != null) {
				consumer.accept(target);
			}
		});
	}

	/**
	 * Unlike lookupConnection, this hands whatever the registry returns to the consumer, including
	 * null, and leaves recording the id to the caller's consumer.
	 */
	private void loadConnection(UUID connId, Consumer<ServerConnection> connectionConsumer, String name) {
		if (connId == null)
			return;

		if (ConnectionManager.getInstance().contains(connId)) {
			final ServerConnection c = MainWindow.getInstance().getConnections().getConnection(connId, false);
			connectionConsumer.accept(c);
		} else {
			MessageDialogs.showError(
				MainWindow.getShell(),
				ConnectionMessages.connectionNotFound(name),
				ConnectionMessages.connectionNoLongerSaved(name)
			);
		}
	}

	/**
	 * Both loads run inside one DisplayDpi.runOnDisplay task, with the source loaded before the
	 * target. Each caller consumer is wrapped so that the id and connection fields are already set
	 * when it receives the connection. A null id skips that side, and its consumer is not called.
	 */
	protected void loadSourceAndTarget(UUID sourceId, Consumer sourceConsumer, UUID targetId, Consumer targetConsumer) {
		DisplayDpi.runOnDisplay(() -> {
			loadConnection(sourceId, (ServerConnection source) -> {
				setSourceId(sourceId);
				setSource(source);
				sourceConsumer.accept(source);
			}, "source");

			loadConnection(targetId, (ServerConnection target) -> {
				setTargetId(targetId);
				setTarget(target);
				targetConsumer.accept(target);
			}, "target");

		});
	}

	public ServerConnection getSource() {
		return source;
	}

	public ServerConnection getTarget() {
		return target;
	}

	public void setSource(ServerConnection sourceConnection) {
		this.source = sourceConnection;
	}

	public void setTarget(ServerConnection targetConnection) {
		this.target = targetConnection;
	}

	public void setSourceId(UUID connectionId) {
		this.sourceId = connectionId;
	}

	public void setTargetId(UUID connectionId) {
		this.targetId = connectionId;
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public UUID getTargetId() {
		return targetId;
	}
}
