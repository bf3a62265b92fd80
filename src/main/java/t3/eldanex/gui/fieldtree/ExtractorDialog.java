package t3.eldanex.gui.fieldtree;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.ServerConnection;

/**
 * A dialog hosting the {@link ExtractorView} of one collection; Commit and Save hand back the ticked field paths.
 */
public class ExtractorDialog extends Dialog {

	final AbstractSourceNode source;

	final ServerConnection connection;

	final ScanSettings scanSettings;

	/**
	 * True once the user selected a field in the tree.
	 */
	boolean selectionMade;

	ExtractorView view;

	List<String> checkedPaths = List.of();

	/**
	 * True once the ticked paths were committed.
	 */
	boolean applied;

	public ExtractorDialog(final Shell parent, final AbstractSourceNode source, final ServerConnection connection, final ScanSettings scanSettings) {
		super(parent);
		this.source = source;
		this.connection = connection;
		this.scanSettings = scanSettings;
		// Resizable and maximizable, so the field tree and the preview can grow with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * Opens the field tree of a collection and scans it with the default quick scan.
	 *
	 * @return the last committed field paths, or null when none were committed
	 */
	public static List<String> open(final Shell parent, final ServerConnection connection, final String database, final String collection) {
		// The saved id of the connection identifies the source, so the node can find the
		// connection again.
		final UUID connectionId = connection.getConfig().getId();
		final ExtractorDialog dialog = new ExtractorDialog(parent, new CollectionTreeNode(connectionId, database, collection), connection, new ScanSettings());
		dialog.open();
		// Null means nothing was committed; an empty list means a commit with no fields ticked.
		return dialog.applied ? dialog.checkedPaths : null;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Field tree - " + source.getLocationText());
	}

	@Override
	protected Point getInitialSize() {
		// At least 900 pixels wide, or wider if the default size asks for more. The height is
		// always 650.
		return new Point(Math.max(900, super.getInitialSize().x), 650);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite)super.createDialogArea(parent);
		view = new ExtractorView(area, source, connection, scanSettings);
		view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Each commit overwrites the paths, so the last commit wins.
		view.setOnApply(paths -> {
			checkedPaths = paths;
			applied = true;
		});
		view.fieldTreeViewer.getTree().addSelectionListener(new ListenerOnSelect(this));
		// The scan starts only after the listeners are attached; the tree stays empty until it
		// finishes.
		view.reload();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Ids from CLIENT_ID are neither OK nor Cancel, so pressing these buttons does not close
		// the dialog by itself. Save is the default button.
		createButton(parent, IDialogConstants.CLIENT_ID, "Commit", false).addSelectionListener(new CommitSelectionAdapter(view));
		createButton(parent, IDialogConstants.CLIENT_ID + 1, "Save", true).addSelectionListener(new SaveSelectionAdapter(view));
		createButton(parent, IDialogConstants.CLIENT_ID + 2, "Discard", false).addSelectionListener(new DiscardSelectionAdapter(view));
	}
}
