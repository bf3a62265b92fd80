/*
 * Wizard page that shows the connection's tree of collections and stores the chosen one in the
 * shared WizardState as the merge collection. createContent builds the viewer on the state's
 * connection. Each selection change rewrites the merge collection and asks the container to
 * re-check its buttons, and isPageComplete reads that value back. refresh reloads the tree, and
 * dispose releases the viewer along with the page.
 */
package t3.eldanex.gui.source.wizard;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.ConnectionTreeViewer;
import t3.eldanex.gui.fieldtree.CollectionTreeNode;
import app.utils.Platform;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.tree.CollectionItem;

public class CollectionSelectionPage extends BaseWizardPage {

	/**
	 * Shared with the other pages of the wizard; this page only writes its merge collection.
	 */
	private final WizardState state;

	private ConnectionTreeViewer collectionViewer;

	public CollectionSelectionPage(WizardState state) {
		super("collectionSelectionPage");
		setTitle("Select collection");
		setDescription("Choose a new collection from the connection tree");
		this.state = state;
	}

	@Override
	public void createContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.fillDefaults()
				.margins(0, 0)
				.create());
		parent.setLayout(GridLayoutBuilder.fillDefaults()
				.margins(0, 0)
				.create());
		createHeader(parent, getTitle(), getDescription());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.fillDefaults()
				.extendedMargins(15, 15, 0, 6)
				.spacing(-1, 15)
				.create());
		composite.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(
						Platform.isLinux() ? 650 : 600,
								300)
				.create());

		collectionViewer = new ConnectionTreeViewer(composite, false,
				SWT.SINGLE, (Consumer<IStructuredSelection>) this::onSelectionChanged, state.getConnection());

	}

	/**
	 * The loop handles one element per selected item, and with SWT.SINGLE that is at most one. Any
	 * element that is not a CollectionItem clears the merge collection. An empty selection leaves
	 * the previous choice unchanged.
	 */
	private void onSelectionChanged(IStructuredSelection selection) {
		for (Object obj : selection.toList()) {
			if (obj instanceof CollectionItem) {
				CollectionItem view = (CollectionItem) obj;
				// Builds the node from the item's server connection, its database's name and the
				// collection name.
				state.setMergeCollection(new CollectionTreeNode(view.getServerNode().getConnection(), view.getDatabaseNode().getDatabaseName(), view.getName()));
			} else {
				state.setMergeCollection((CollectionTreeNode) null);
			}
		}
		// Makes the container ask isPageComplete and canFinish again, so Next and Finish follow
		// the new choice.
		getWizard().getContainer().updateButtons();
	}

	@Override
	public void refresh() {
		collectionViewer.reload();
	}

	@Override
	public boolean isPageComplete() {
		// Complete only while this page is current and a collection is chosen; on any other page
		// this returns false.
		return state.getMergeCollection() != null && isCurrentPage() && super.isPageComplete();
	}

	@Override
	public void dispose() {
		super.dispose();
		collectionViewer.dispose();
	}

}
