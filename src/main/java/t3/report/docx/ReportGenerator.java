package t3.report.docx;

import java.util.ArrayList;
import java.util.List;

import t3.report.model.FieldNode;
import t3.report.model.InstanceNode;
import t3.report.model.ReportModel;

/**
 * The sections of a report on an analysis: the root document first, then each field followed by its instances and
 * their fields, numbered by their place in the tree.
 */
public class ReportGenerator {

	protected final ReportModel analysis;

	protected final List<ReportEntry> entries = new ArrayList<>();

	public ReportGenerator(final ReportModel analysis) {
		this.analysis = analysis;
		entries.add(new ReportEntry(analysis.rootNode, List.of()));
		int index = 1;
		for (InstanceNode document : analysis.rootNode.getInstances()) {
			for (FieldNode field : document.getFields()) {
				addField(field, List.of(index++));
			}
		}
	}

	private void addField(final FieldNode field, final List<Integer> path) {
		entries.add(new ReportEntry(field, path));
		int index = 1;
		for (InstanceNode instance : field.getInstances()) {
			final List<Integer> instancePath = append(path, index++);
			entries.add(new ReportEntry(instance, instancePath));
			int fieldIndex = 1;
			for (FieldNode child : instance.getFields()) {
				addField(child, append(instancePath, fieldIndex++));
			}
		}
	}

	private static List<Integer> append(final List<Integer> path, final int index) {
		final List<Integer> result = new ArrayList<>(path);
		result.add(index);
		return result;
	}

	/**
	 * Charts are skipped when the root document has no fields: there is nothing to chart.
	 */
	protected boolean isSkipCharts() {
		return entries.size() < 2;
	}
}
