package t3.utils.typescript;

/**
 * One completion the TypeScript language service offers: its name, kind and kind modifiers.
 */
public class CompletionEntry {

	private final String name;
	private final String kind;
	private final String kindModifiers;

	/**
	 * Package-private: only the typescript package builds entries.
	 */
	CompletionEntry(String name, String kind, String kindModifiers) {
		this.name = name;
		this.kind = kind;
		this.kindModifiers = kindModifiers;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getKindModifiers() {
		return kindModifiers;
	}

	@Override
	public String toString() {
		// The name alone, so a list of entries shows their names.
		return name;
	}
}
