/*
 * Shows compared pairs a page at a time in two side-by-side trees, with paging buttons above them.
 * Callers set the connections, the config and the pairs, then call setPage. setPage clamps the
 * page, updates the label and the buttons, clears both trees and fetches that page's documents
 * from both servers through DocPairRetriever. It adds one top item per side for each pair, drawing
 * fields recursively and colouring them by match status. Subclasses hook in through
 * onResultsShown.
 */
package t3.compare.results.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.DocPairRetriever;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import app.compare.results.context.ComparisonContext;
import app.compare.results.pairs.DocPairComparison;
import app.utils.document.DiffStatus;
import app.utils.document.DocumentField;
import t3.utils.connman.ServerConnection;
import utils.docsview.DocsViewMode;

/**
 * Side-by-side view of compared document pairs, a page at a time: source documents on the left,
 * target documents on the right, differing fields in red and one-sided fields in blue.
 */
public abstract class DocPairsBase extends Composite {
	/**
	 * Number of pairs per page, which sets both the page count and the slice fetched.
	 */
	private static final int PAGE_SIZE = 20;

	private final Tree sourceTree;
	private final Tree targetTree;
	private final Label pageLabel;
	private final Button previousButton;
	private final Button nextButton;
	private ServerConnection sourceConnection;
	private ServerConnection targetConnection;
	private ComparisonConfig config;
	/**
	 * Never null, because setDocPairs replaces null with an empty list.
	 */
	private List<ComparisonContext> docPairs = new ArrayList<>();
	private Set<ComparisonContext> selectedKeys = Collections.emptySet();
	/**
	 * Zero-based index of the page shown.
	 */
	private int page;

	protected DocPairsBase(Composite parent, DocsViewMode mode, boolean editable, boolean showContextMenu) {
		super(parent, SWT.NONE);
		// Three columns: the back button, the page label that stretches, and the forward button;
		// the sash below spans all three.
		setLayout(new GridLayout(3, false));
		previousButton = new Button(this, SWT.PUSH);
		previousButton.setText("<");
		// The buttons pass page ± 1, and setPage clamps it, so a click at either end stays in
		// range.
		previousButton.addListener(SWT.Selection, e -> setPage(page - 1));
		pageLabel = new Label(this, SWT.NONE);
		pageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nextButton = new Button(this, SWT.PUSH);
		nextButton.setText(">");
		nextButton.addListener(SWT.Selection, e -> setPage(page + 1));
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		sourceTree = new Tree(sash, SWT.BORDER | SWT.MULTI);
		targetTree = new Tree(sash, SWT.BORDER | SWT.MULTI);
	}

	public void setSourceConnection(ServerConnection sourceConnection) {
		this.sourceConnection = sourceConnection;
	}

	public void setTargetConnection(ServerConnection targetConnection) {
		this.targetConnection = targetConnection;
	}

	public void setCollections(CollectionConfig sourceConfig, CollectionConfig targetConfig) {
		sourceTree.setToolTipText(sourceConfig.getDatabaseName() + "." + sourceConfig.getCollectionName());
		targetTree.setToolTipText(targetConfig.getDatabaseName() + "." + targetConfig.getCollectionName());
	}

	public void setConfig(ComparisonConfig config) {
		this.config = config;
	}

	public void setDocPairs(List docPairs) {
		// The list is kept, not copied, and nothing redraws until setPage is called; elements are
		// later treated as ComparisonContext.
		this.docPairs = docPairs == null ? new ArrayList<>() : docPairs;
	}

	public void setSelectedKeys(Set selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

	/**
	 * Shows the page, clamped to the pages there are; fetches its pairs from both servers.
	 */
	public void setPage(int page) {
		// Ceiling division with at least one page: 0 pairs give 1 page, 20 give 1 and 21 give 2.
		int pages = Math.max(1, (docPairs.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// Clamped to 0 through pages - 1. For example, asking for page 5 with 45 pairs (3 pages)
		// shows index 2, the last.
		this.page = Math.max(0, Math.min(page, pages - 1));
		previousButton.setEnabled(this.page > 0);
		nextButton.setEnabled(this.page < pages - 1);
		pageLabel.setText(docPairs.isEmpty() ? "No differences" : "Page " + (this.page + 1) + " of " + pages + " (" + docPairs.size() + " documents)");
		// Both trees are cleared before the early return, so they stay empty when there are no
		// pairs, connections or config.
		sourceTree.removeAll();
		targetTree.removeAll();
		if (docPairs.isEmpty() || sourceConnection == null || targetConnection == null || config == null) {
			return;
		}
		FieldFilterList filter = config.getCompareMode() == FieldMode.IGNORE_FIELDS ? config.getIgnoredFields() : new FieldFilterList();
		DocPairRetriever retriever = new DocPairRetriever(docPairs, sourceConnection, targetConnection, filter, config);
		// Asks for the slice by start index and count; for example, page index 2 asks for 20 pairs
		// from index 40. A pair adds one item to each tree, so the two sides stay row-aligned, and
		// null results are skipped on both sides.
		for (DocPairComparison pair : retriever.retrieveRange(this.page * PAGE_SIZE, PAGE_SIZE)) {
			if (pair != null) {
				addItem(new TreeItem(sourceTree, SWT.NONE), pair.getSourceDocument());
				addItem(new TreeItem(targetTree, SWT.NONE), pair.getTargetDocument());
			}
		}
		// Reached only when a page was fetched, never on the early return.
		onResultsShown();
	}

	private void addItem(TreeItem item, DocumentField field) {
		List<DocumentField> children = field.getChildren();
		boolean leaf = children == null || children.isEmpty();
		// A leaf with a value reads "name: value"; a node with children, or a leaf with a null
		// value, shows the name alone.
		item.setText(leaf && field.getValue() != null ? field.getName() + ": " + field.getValue() : field.getName());
		Color color = colorOf(field.getMatchMode());
		if (color != null) {
			item.setForeground(color);
		}
		if (!leaf) {
			for (DocumentField child : children) {
				addItem(new TreeItem(item, SWT.NONE), child);
			}
		}
	}

	private Color colorOf(DiffStatus status) {
		if (status == null || status == DiffStatus.IDENTICAL) {
			return null;
		}
		// No status or IDENTICAL keeps the default colour; one-sided statuses are blue and every
		// other status is red.
		return getDisplay().getSystemColor(DiffStatus.ONE_SIDE_ONLY.contains(status) ? SWT.COLOR_BLUE : SWT.COLOR_RED);
	}

	public void refresh() {
		// Lays out this composite and all its descendants again, marking their cached sizes as
		// changed.
		layout(true, true);
	}

	/**
	 * Called after a page of results has been shown.
	 */
	public void onResultsShown() {
	}
}
