package utils.docsview;

import t3.utils.query.model.Namespace;

/**
 * A handle on one running query of a view; results and callbacks compare against it to drop those of a query that
 * was replaced.
 */
public class ResultSet {

	/**
	 * There is no equals override, so handles compare by identity; two handles on one namespace
	 * differ.
	 */
	private final Namespace namespace;

	public ResultSet(Namespace namespace) {
		this.namespace = namespace;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String toString() {
		return String.valueOf(namespace);
	}
}
