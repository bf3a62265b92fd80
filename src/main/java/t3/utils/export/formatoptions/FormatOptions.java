package t3.utils.export.formatoptions;

import t3.utils.export.ExportFormat;
import t3.utils.settings.AppSettings;

/**
 * How documents are written as text: the JSON flavour chosen in the view settings.
 */
public class FormatOptions {

	/**
	 * Read from the settings once, when the options are created.
	 */
	private final ExportFormat format = AppSettings.getInstance().getJsonFormat();

	public ExportFormat getFormat() {
		return format;
	}
}
