package t3.report.model;

import java.io.File;
import java.util.Date;

import t3.analysis.model.AnalysisResult;
import t3.schema.DocumentSelection;

/**
 * What a schema analysis report tells of one analysis: its run, its counts and the tree of its fields and their
 * types, for a report written to a file.
 */
public class ReportModel {

	/**
	 * The root document of the analyzed collection.
	 */
	public final FieldNode rootNode;

	private final AnalysisResult result;

	private final File file;

	private int totalFields;

	private int totalInstances;

	public ReportModel(final AnalysisResult result, final File file) {
		this.result = result;
		this.file = file;
		this.rootNode = new FieldNode(this, null, null, result.rootNode);
	}

	void countField() {
		totalFields++;
	}

	void countInstance() {
		totalInstances++;
	}

	public DocumentSelection getScanMode() {
		return result.getSampleMode();
	}

	/**
	 * The report file's name without its extension.
	 */
	public String getName() {
		final String name = file.getName();
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	public String getFileExtension() {
		final String name = file.getName();
		return name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
	}

	/**
	 * How long the analysis ran, in milliseconds.
	 */
	public long getDuration() {
		if (getStartTime() == null || getEndTime() == null) {
			return 0;
		}
		return getEndTime().getTime() - getStartTime().getTime();
	}

	public Date getStartTime() {
		return result.getRequest().getStartTime();
	}

	public Date getEndTime() {
		return result.getRequest().getEndTime();
	}

	/**
	 * The user who ran the analysis.
	 */
	public String getUserName() {
		return System.getProperty("user.name");
	}

	public long getAnalyzedDocuments() {
		return result.getProcessedCount();
	}

	public int getTotalFields() {
		return totalFields;
	}

	public int getTotalInstances() {
		return totalInstances;
	}

	/**
	 * The share of the collection's documents that were analyzed, from 0 to 1.
	 */
	public double getSampleRate() {
		final long total = result.getRequest().getTotal();
		return total <= 0 ? 1 : Math.min(1, getAnalyzedDocuments() / (double) total);
	}
}
