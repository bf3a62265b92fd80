package t3.utils.explain;

import com.mongodb.ExplainVerbosity;

/**
 * How much the server tells when it explains a query.
 */
public enum ExplainMode {
	QUERY_PLANNER(ExplainVerbosity.QUERY_PLANNER);

	private final ExplainVerbosity verbosity;

	ExplainMode(ExplainVerbosity verbosity) {
		this.verbosity = verbosity;
	}

	public ExplainVerbosity getVerbosity() {
		return verbosity;
	}
}
