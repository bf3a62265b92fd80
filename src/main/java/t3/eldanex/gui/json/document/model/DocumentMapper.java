package t3.eldanex.gui.json.document.model;

/**
 * Converts the documents Jackson read into the model's nodes.
 */
public final class DocumentMapper {

	private DocumentMapper() {
	}

	public static DocumentNode fromDto(DocumentDto dto) {
		// The node gets its own map in the DTO's order; nested values are shared.
		return new DocumentNode(dto);
	}
}
