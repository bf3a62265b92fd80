package t3.utils.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects a restored tab or component is built with (its parent, its tab item, callbacks), given as
 * name/value pairs.
 */
public class TabContext {

	private final Map<String, Object> values = new HashMap<>();

	/**
	 * @param namesAndValues name, value, name, value, ...
	 */
	public TabContext(Object... namesAndValues) {
		// An odd count would leave a name without a value.
		if (namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Names and values must come in pairs");
		}
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Names must be Strings, else ClassCastException; a repeated name keeps its last
			// value.
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	public Object get(String name) {
		return values.get(name);
	}
}
