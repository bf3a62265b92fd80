/*
 * Runs the source wizard for a field tree and applies the result. The wizard starts from the
 * current source's connection, database, collection and any earlier merge. If the dialog ends with
 * OK, newSource builds the replacement node from what the wizard collected. open then passes that
 * node to the field tree, with a field mapping when the user merged. If the dialog is cancelled,
 * the field tree is left untouched.
 */
package t3.eldanex.gui.source;

import java.util.Map;

import org.eclipse.jface.window.Window;

import app.utils.document.Document2;
import t3.eldanex.gui.fieldtree.AbstractSourceNode;
import t3.eldanex.gui.fieldtree.CollectionTreeNode;
import t3.eldanex.gui.fieldtree.ExtractorView;
import t3.eldanex.gui.source.wizard.ExtendedSourceWizard;
import t3.eldanex.gui.source.wizard.SourceAction;
import t3.eldanex.gui.source.wizard.SourceDetails;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.wizard.BaseWizardDialog;

/**
 * Runs the source wizard for a field tree: the user changes its source to another collection (and query) or merges
 * another collection of its database into it. The field tree then scans the new source in place of the old.
 */
public final class SourceWizardLauncher {

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private SourceWizardLauncher() {
	}

	/**
	 * @param fieldTree the field tree
	 * @param fields the field tree's scanned fields
	 */
	public static void open(final ExtractorView fieldTree, final Document2 fields, final AbstractSourceNode source,
			final ServerConnection connection) {
		// Only a QuerySourceNode carries the collection of an earlier merge; any other node kind
		// means there is no merge yet.
		final String merged = source instanceof QuerySourceNode ? ((QuerySourceNode) source).getMergeCollection() : null;
		// Without an earlier merge, the merge connection, database and collection are all null.
		// With one, they are the source's own connection and database, because a merge stays
		// inside one database.
		final ExtendedSourceWizard wizard = new ExtendedSourceWizard(fields, source, connection, source.getDatabaseName(),
				source.getCollectionName(), merged == null ? null : connection, merged == null ? null : source.getDatabaseName(), merged);
		// The collection page reads this selection, so it opens on the source's connection and
		// database.
		wizard.getSelection().setConnection(connection);
		wizard.getSelection().setDatabaseName(source.getDatabaseName());
		// Any result other than OK, such as Cancel or closing the window, returns before the field
		// tree is touched.
		if (new BaseWizardDialog(fieldTree.getShell(), wizard).open() != Window.OK) {
			return;
		}
		final AbstractSourceNode newSource = newSource(wizard, source, connection);
		final SourceDetails details = wizard.getSourceDetails();
		fieldTree.getShell().setText("Field tree - " + newSource.getLocationText());
		// A merge maps the local field path to "collection.field". For example, local field
		// "customerId" merged with field "_id" of "orders" gives {"customerId" -> "orders._id"}.
		// Map.of rejects a null key, so a merge needs a chosen local field.
		fieldTree.setSource(newSource, wizard.getAction() == SourceAction.MERGE
				? Map.of(details.getLocalField(), details.getMergeCollection() + "." + details.getForeignField()) : Map.of());
	}

	/**
	 * A merge keeps the old source's uuid, database, collection and query and adds the merge
	 * details. Otherwise a null or blank query gives a plain collection node, and any other query
	 * gives a query node without a merge. Both non-merge nodes take the connection's config id.
	 */
	private static AbstractSourceNode newSource(final ExtendedSourceWizard wizard, final AbstractSourceNode source,
			final ServerConnection connection) {
		final FieldSelection selection = wizard.getSelection();
		if (wizard.getAction() == SourceAction.MERGE) {
			final SourceDetails details = wizard.getSourceDetails();
			return new QuerySourceNode(source.getUuid(), source.getDatabaseName(), source.getCollectionName(), source.getQueryText(),
					details.getMergeCollection(), details.getLocalField(), details.getForeignField());
		}
		if (selection.getQuery() == null || selection.getQuery().isBlank()) {
			return new CollectionTreeNode(connection.getConfig().getId(), selection.getDatabaseName(), selection.getCollectionName());
		}
		return new QuerySourceNode(connection.getConfig().getId(), selection.getDatabaseName(), selection.getCollectionName(),
				selection.getQuery(), null, null, null);
	}
}
