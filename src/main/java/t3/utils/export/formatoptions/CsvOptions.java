package t3.utils.export.formatoptions;

/**
 * How CSV is read and written: the delimiter, whether the first line names the fields, and what an empty
 * field becomes on import.
 */
public class CsvOptions {

	/**
	 * What an empty CSV field becomes in the imported document.
	 */
	public enum EmptyFieldImportStrategy {
		MAKE_NULL, MAKE_EMPTY_STRING, EXCLUDE
	}

	public char delimiter = DelimiterType.COMMA.getDelimiter();
	public boolean hasHeader = true;
	public String selectedFormat;
	public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.MAKE_NULL;
}
