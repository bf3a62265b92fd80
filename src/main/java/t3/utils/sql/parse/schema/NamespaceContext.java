package t3.utils.sql.parse.schema;

/**
 * Holds the current {@link Namespace} of an SQL editor; it is replaced when the tab's database or
 * collection changes.
 */
public class NamespaceContext {

	private Namespace namespace;

	public NamespaceContext(Namespace namespace) {
		this.namespace = namespace;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}
}
