package t3.model;

/**
 * Names a kind of saved item; the specific type string is also the key its text is stored under.
 */
public interface TypeInfo {

	/**
	 * Changing a type's string loses the text stored under the old one.
	 */
	String getSpecificTypeString();
}
