package t3.eldanex.gui.profiler;

import java.util.List;

import t3.utils.connman.ServerConnection;

/**
 * The members of a replica set a profiler tab can switch between, or why they could not be read.
 */
class ReplicaMembersResult {

	private final List<ServerConnection> members;
	private final String errorMessage;

	/**
	 * Members are never null: empty and failed give an empty immutable list, and of keeps the
	 * caller's list.
	 */
	private ReplicaMembersResult(List<ServerConnection> members, String errorMessage) {
		this.members = members;
		this.errorMessage = errorMessage;
	}

	static ReplicaMembersResult empty() {
		return new ReplicaMembersResult(List.of(), null);
	}

	static ReplicaMembersResult of(List<ServerConnection> members) {
		return new ReplicaMembersResult(members, null);
	}

	static ReplicaMembersResult failed(String errorMessage) {
		return new ReplicaMembersResult(List.of(), errorMessage);
	}

	boolean hasError() {
		// True only for results made by failed.
		return errorMessage != null;
	}

	String getErrorMessage() {
		return errorMessage;
	}

	List<ServerConnection> getMembers() {
		return members;
	}
}
