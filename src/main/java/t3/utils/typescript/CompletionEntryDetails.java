/*
 * Immutable holder for the details of one completion entry: its name, kind, modifiers, signature
 * parts and documentation parts, built from the language service's reply.
 */
package t3.utils.typescript;

import java.util.Arrays;

public class CompletionEntryDetails {

	private final String name;
	private final String kind;
	private final String kindModifiers;
	private final DisplayPart[] displayParts;
	private final DisplayPart[] documentation;

	/**
	 * Package-private, so only code in this package builds instances. LanguageServiceClient passes
	 * null for non-string text and an empty array when parts are missing.
	 */
	CompletionEntryDetails(String name, String kind, String kindModifiers, DisplayPart[] displayParts, DisplayPart[] documentation) {
		this.name = name;
		this.kind = kind;
		this.kindModifiers = kindModifiers;
		this.displayParts = displayParts;
		this.documentation = documentation;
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

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public DisplayPart[] getDisplayParts() {
		return displayParts;
	}

	public DisplayPart[] getDocumentation() {
		return documentation;
	}

	@Override
	public String toString() {
		return "CompletionEntryDetails{" + "name='" + name + '\'' + ", kind='" + kind + '\'' + ", kindModifiers='" + kindModifiers + '\'' + ", displayParts="
				+ Arrays.toString(displayParts) + ", documentation=" + Arrays.toString(documentation) + '}';
	}
}
