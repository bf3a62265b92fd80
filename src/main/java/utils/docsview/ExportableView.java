package utils.docsview;

import t3.utils.export.ExportFormat;

/**
 * A view whose results can be exported.
 */
public interface ExportableView {

	void exportResults();

	void exportAs(ExportFormat format);
}
