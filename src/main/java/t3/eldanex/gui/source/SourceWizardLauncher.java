package t3.eldanex.gui.source;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Document2;
import t3.eldanex.gui.fieldtree.AbstractSourceNode;
import t3.eldanex.gui.fieldtree.CollectionTreeNode;
import t3.eldanex.gui.fieldtree.ExtractorDialog;
import t3.eldanex.gui.fieldtree.ScanSettings;
import t3.eldanex.gui.source.wizard.ExtendedSourceWizard;
import t3.eldanex.gui.source.wizard.SourceAction;
import t3.eldanex.gui.source.wizard.SourceDetails;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.wizard.BaseWizardDialog;

/**
 * Runs the source wizard for a field tree: the user changes its source to another collection (and query) or merges
 * another collection of its database into it. The field tree is then opened on the new source in place of the old.
 */
public final class SourceWizardLauncher {

	private SourceWizardLauncher() {
	}

	/**
	 * @param fieldTreeShell the shell of the field tree
	 * @param fields the field tree's scanned fields
	 */
	public static void open(final Shell fieldTreeShell, final Document2 fields, final AbstractSourceNode source,
			final ServerConnection connection, final ScanSettings scanSettings) {
		final String merged = source instanceof QuerySourceNode ? ((QuerySourceNode) source).getMergeCollection() : null;
		final ExtendedSourceWizard wizard = new ExtendedSourceWizard(fields, source, connection, source.getDatabaseName(),
				source.getCollectionName(), merged == null ? null : connection, merged == null ? null : source.getDatabaseName(), merged);
		wizard.getSelection().setConnection(connection);
		wizard.getSelection().setDatabaseName(source.getDatabaseName());
		if (new BaseWizardDialog(fieldTreeShell, wizard).open() != Window.OK) {
			return;
		}
		final AbstractSourceNode newSource = newSource(wizard, source, connection);
		final Shell parent = (Shell) fieldTreeShell.getParent();
		final Display display = fieldTreeShell.getDisplay();
		fieldTreeShell.close();
		display.asyncExec(() -> new ExtractorDialog(parent, newSource, connection, scanSettings).open());
	}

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
