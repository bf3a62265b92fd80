/*
 * A merge wizard page that shows the fields of the WizardState's source as a tree and lets the
 * user pick the local merge field. FieldContentProvider builds the tree from GroupNode children.
 * Selecting a field stores its full path in the shared SourceDetails and refreshes the wizard
 * buttons. The check box sets filterEnabled and refreshes the viewer, and the page's filter then
 * applies it. The page is complete once a local field is set.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.document.GroupNode;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Picks the field of the current source that the merge matches against the merged collection; the tree can be
 * narrowed to the included fields.
 */
abstract class MergeBasePage extends BaseWizardPage {

	/**
	 * Shared with the other wizard pages; the local field is written into its SourceDetails.
	 */
	final WizardState state;

	/**
	 * Set once the user selected a field on this page.
	 */
	boolean modified;

	/**
	 * Whether only included fields are shown.
	 */
	boolean filterEnabled;

	private TreeViewer fieldViewer;

	MergeBasePage(WizardState state) {
		super("mergePage");
		setTitle("Merge field");
		setDescription("Choose the field of the current source whose value is looked up in the merged collection");
		this.state = state;
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());
		final Button filterButton = new Button(parent, SWT.CHECK);
		filterButton.setText("Show included fields only");
		// Viewer filters are reapplied only on refresh, so the tree is redrawn after the flag
		// changes.
		filterButton.addListener(SWT.Selection, e -> {
			filterEnabled = filterButton.getSelection();
			fieldViewer.refresh();
		});
		fieldViewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		fieldViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fieldViewer.setContentProvider(new FieldContentProvider());
		// The label provider, filter and tree listener receive the page itself, where
		// filterEnabled and modified are kept.
		fieldViewer.setLabelProvider(new DocumentLabelProvider(this));
		fieldViewer.addFilter(new DocumentFilter(this));
		fieldViewer.getTree().addSelectionListener(new PageSelectionListener(this));
		fieldViewer.addSelectionChangedListener(e -> {
			final Object field = ((IStructuredSelection) e.getSelection()).getFirstElement();
			// An empty selection clears the local field; otherwise the full dotted path is stored,
			// for example "address.city".
			state.getSourceDetails().setLocalField(field == null ? null : ((DocumentField) field).getFullPath());
			getContainer().updateButtons();
		});
		// Without a source, the viewer gets no input and the tree stays empty.
		if (state.getSource() != null) {
			fieldViewer.setInput(state.getSource());
		}
	}

	@Override
	public boolean isPageComplete() {
		return state.getSourceDetails().getLocalField() != null;
	}

	/**
	 * The input is the root GroupNode, and its children are the top-level fields. Group nodes
	 * expand into their children, and every other field is a leaf.
	 */
	static final class FieldContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return ((GroupNode) input).getChildren().toArray();
		}

		@Override
		public Object[] getChildren(Object element) {
			return element instanceof GroupNode ? ((GroupNode) element).getChildren().toArray() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return ((DocumentField) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}
}
