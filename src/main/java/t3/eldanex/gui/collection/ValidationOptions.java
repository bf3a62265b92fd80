package t3.eldanex.gui.collection;

/**
 * The validation levels and actions a collection validator accepts.
 */
public final class ValidationOptions
{
	/**
	 * Public arrays are mutable; callers must not change their entries.
	 */
	public static final String[] VALIDATION_LEVELS = { "strict", "moderate", "off" };
	public static final String[] VALIDATION_ACTIONS = { "error", "warn" };

	private ValidationOptions()
	{
	}
}
