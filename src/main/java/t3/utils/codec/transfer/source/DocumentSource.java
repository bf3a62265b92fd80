package t3.utils.codec.transfer.source;

import java.util.List;

/**
 * The documents a transfer reads: documents, maps or document fields.
 */
public class DocumentSource {

	private final List<?> documents;

	/**
	 * The list is kept as given, not copied, so later changes show in the transfer.
	 */
	public DocumentSource(List<?> documents) {
		this.documents = documents;
	}

	public List<?> getDocuments() {
		return documents;
	}
}
