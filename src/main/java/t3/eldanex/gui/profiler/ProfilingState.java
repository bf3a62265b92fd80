package t3.eldanex.gui.profiler;

import t3.eldanex.gui.profiler2.ProfilerStatus;

/**
 * The profiler rights and level read for a database, or the error that stopped reading them.
 */
class ProfilingState {

	final byte status;
	final ProfilerStatus level;
	private final Throwable error;

	ProfilingState(byte status, ProfilerStatus level) {
		this.status = status;
		this.level = level;
		this.error = null;
	}

	/**
	 * With an error, status is 0 and level is null; check hasError before using either.
	 */
	ProfilingState(Throwable error) {
		this.status = 0;
		this.level = null;
		this.error = error;
	}

	boolean hasError() {
		return error != null;
	}

	Throwable getError() {
		return error;
	}
}
