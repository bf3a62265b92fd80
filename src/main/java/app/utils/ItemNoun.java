package app.utils;

/**
 * The singular and plural noun for a kind of item, as shown in labels ("query", "queries").
 */
public class ItemNoun {

	private final String singular;
	private final String plural;

	public ItemNoun(String singular, String plural) {
		this.singular = singular;
		this.plural = plural;
	}

	public String getPlural() {
		return plural;
	}

	public String getPluralName() {
		return plural;
	}

	/**
	 * The singular noun with a capital first letter, e.g. "Query".
	 */
	public String getDisplayName() {
		return singular.isEmpty() ? singular : Character.toUpperCase(singular.charAt(0)) + singular.substring(1);
	}

	@Override
	public String toString() {
		return singular;
	}
}
