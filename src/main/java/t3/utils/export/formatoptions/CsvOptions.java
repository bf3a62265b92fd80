package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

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

	/**
	 * Defaults to a comma; DelimiterType lists the named alternatives.
	 */
	public char delimiter = DelimiterType.COMMA.getDelimiter();
	public boolean hasHeader = true;
	public String selectedFormat;
	/**
	 * An empty field becomes null unless another strategy is chosen.
	 */
	public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.MAKE_NULL;
	/** Per column of the file (by its name there): the field name it is imported as; no entry keeps the name. */
	public final Map<String, String> fieldNames = new HashMap<>();
	/** Per column: how its text becomes a value; no entry guesses the type. */
	public final Map<String, Function<String, Object>> fieldTypes = new HashMap<>();
	/** The columns that are not imported. */
	public final Set<String> skippedFields = new HashSet<>();
	/** Whether the options are in use; the options page enables its controls after it. */
	public boolean enabled = true;
	/** The state of the options page's option flag. */
	public boolean optionEnabled;
}
