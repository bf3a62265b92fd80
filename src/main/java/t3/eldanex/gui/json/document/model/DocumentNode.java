package t3.eldanex.gui.json.document.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed JSON document: its fields by name, in the order read.
 */
public class DocumentNode extends LinkedHashMap<String, Object> {

	public DocumentNode() {
	}

	/**
	 * Package-private: other packages get nodes from DocumentMapper or the empty constructor.
	 */
	DocumentNode(Map<String, Object> fields) {
		super(fields);
	}
}
