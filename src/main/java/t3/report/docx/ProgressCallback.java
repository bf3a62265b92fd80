package t3.report.docx;

/**
 * Told what a report generation is doing.
 */
@FunctionalInterface
public interface ProgressCallback {
	void setText(String text);
}
