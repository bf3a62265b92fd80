package t3.eldanex.gui.json.document.model;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The result of parsing JSON that holds either a single document ("document") or a list of them ("documents").
 */
public class ParsedDocument {

	DocumentNode document;
	List<DocumentNode> documents;

	/**
	 * Only one of document and documents is set by each constructor; the other stays null.
	 */
	public ParsedDocument(DocumentNode document) {
		this.document = document;
	}

	public ParsedDocument(List<DocumentNode> documents) {
		this.documents = documents;
	}

	public static JsonNode getDocumentsNode(JsonNode root) {
		// Null when the root has no such field.
		return root.get("documents");
	}

	public static JsonNode getDocumentNode(JsonNode root) {
		// Null when the root has no such field.
		return root.get("document");
	}
}
