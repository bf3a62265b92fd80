package t3.model;

/**
 * The kinds of saved items.
 */
public enum ItemType implements TypeInfo {
	SCRIPT("script"), AGGREGATION("aggregation");

	private final String specificTypeString;

	ItemType(final String specificTypeString) {
		this.specificTypeString = specificTypeString;
	}

	@Override
	public String getSpecificTypeString() {
		return specificTypeString;
	}
}
