package t3.utils.export.policy;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.veltavio.mapping.FieldMapping;

/**
 * What an import does with an SQL NULL.
 */
public enum NullValuePolicy {
	/**
	 * The field is written with a null value.
	 */
	NULL("Insert a null value") {
		@Override
		public void process(FieldMapping mapping, Consumer<DocumentField> fields) {
			// Typed FieldType.NULL whatever the mapped type, unlike FieldErrorHandler's defaults.
			fields.accept(new DocumentField(mapping.getFieldPath(), FieldType.NULL, null));
		}
	},
	/**
	 * The field is left out of the document.
	 */
	SKIP("Leave the field out") {
		// Nothing reaches fields, so the document has no such key.
		@Override
		public void process(FieldMapping mapping, Consumer<DocumentField> fields) {
		}
	};

	private final String description;

	NullValuePolicy(String description) {
		this.description = description;
	}

	public String getUserFriendlyDescription() {
		return description;
	}

	public abstract void process(FieldMapping mapping, Consumer<DocumentField> fields);
}
