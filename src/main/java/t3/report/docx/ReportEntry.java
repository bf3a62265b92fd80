package t3.report.docx;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a report: a field or an instance (a report model node), its section number as a path of 1-based
 * indexes, and the charts drawn for it.
 */
class ReportEntry {
	final Object node;
	final List<Integer> path;
	final List<ChartJob> chartJobs = new ArrayList<>();

	ReportEntry(final Object node, final List<Integer> path) {
		this.node = node;
		this.path = path;
	}
}
