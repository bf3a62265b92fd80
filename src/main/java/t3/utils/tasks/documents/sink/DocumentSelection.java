package t3.utils.tasks.documents.sink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

/**
 * Collects the documents a task reads, for showing them once the task is done.
 */
public class DocumentSelection {
	private final List<Document> documents = Collections.synchronizedList(new ArrayList<>());

	public void add(Document document) {
		documents.add(document);
	}

	public List<Document> getDocuments() {
		synchronized (documents) {
			return new ArrayList<>(documents);
		}
	}
}
