/*
 * Presents a DocumentList in a virtual, multi-select JFace tree in which the content provider
 * makes each document a root and a container field's children its nodes. Three label-provider
 * columns render the name, the formatted value and the type description. The key order comes from
 * the panel's own sort mode or, when that is null, the global one. Changing it refreshes the
 * viewer so children are sorted again. Value text takes type colours only while they are enabled.
 */
package utils.docsview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.Formatter;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentList;
import t3.utils.settings.colors.ColorSettings;

/**
 * The tree view of a result page: one node per document, its fields below it, with key, value and type columns.
 */
public class DocumentTreePanel extends Composite {

	/**
	 * The panel itself, exposed for callers that place it in a layout.
	 */
	public final Composite control;
	private final TreeViewer viewer;
	private final Formatter formatter;
	private SortMode sortMode;
	/**
	 * Read once from the tree colour settings at construction; later changes come only through
	 * setTypeColorsEnabled.
	 */
	private boolean typeColorsEnabled = ColorSettings.getInstance().getTreeColorSettings().isEnabled();
	private final DocsLabelProvider typeColors;

	public DocumentTreePanel(Composite parent, Formatter formatter) {
		super(parent, SWT.NONE);
		this.formatter = formatter;
		typeColors = new DocsLabelProvider(true, formatter);
		setLayout(new FillLayout());
		control = this;
		viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The input must be the DocumentList given to setDocuments, or the cast throws.
				return ((DocumentList) input).getDocuments().toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				// Sorting a copy leaves the field's own child order untouched.
				List<DocumentField> children = new ArrayList<>(((DocumentField) element).getChildren());
				// Only Alphabetical reorders, ignoring case: "b", "A", "c" become "A", "b", "c";
				// other modes keep stored order.
				if (getKeyOrder() == SortMode.Alphabetical) {
					children.sort(Comparator.comparing(DocumentField::getName, String.CASE_INSENSITIVE_ORDER));
				}
				return children.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((DocumentField) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				// A container with no children shows no expander.
				return ((DocumentField) element).isContainer() && ((DocumentField) element).getChildCount() > 0;
			}
		});
		column("Key", 240, false, field -> field instanceof Document2 ? documentLabel((Document2) field) : field.getName());
		column("Value", 340, true, formatter::format);
		column("Type", 130, false, field -> field.getType() == null ? "" : field.getType().getDescription());
	}

	private String documentLabel(Document2 document) {
		DocumentField id = document.getIdField();
		String title = document.getName();
		// A document named "R" with an _id shows "R { _id: … }"; with neither a name nor an _id it
		// shows "{ }".
		return (title == null ? "" : title + " ") + (id == null ? "{ }" : "{ _id: " + formatter.formatId(id) + " }");
	}

	private void column(String title, int width, boolean typeColored, java.util.function.Function<DocumentField, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((DocumentField) element);
			}

			@Override
			public Color getForeground(Object element) {
				// Only the Value column is coloured; null keeps the tree's default colour.
				return typeColored && typeColorsEnabled ? typeColors.getForeground(element) : null;
			}
		});
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void setDocuments(DocumentList documents) {
		viewer.setInput(documents);
	}

	public void addListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public List<DocumentField> getSelectedFields() {
		List<DocumentField> fields = new ArrayList<>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			fields.add((DocumentField) element);
		}
		return fields;
	}

	/**
	 * The key order in use: the one chosen for this view, else the global one.
	 */
	public SortMode getKeyOrder() {
		return sortMode == null ? SortMode.getGlobal() : sortMode;
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	public void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
		// Refreshing makes getChildren run again, so the new order shows at once.
		viewer.refresh();
	}

	public void setFilterEnabled(boolean enabled) {
		viewer.refresh();
	}

	public void setTypeColorsEnabled(boolean enabled) {
		// Takes effect on the next refresh, for example refreshColors.
		typeColorsEnabled = enabled;
	}

	public boolean isTypeColorsEnabled() {
		return typeColorsEnabled;
	}

	public void refreshColors() {
		// Passing true also updates the labels of existing items, so colour changes show.
		viewer.refresh(true);
	}
}
