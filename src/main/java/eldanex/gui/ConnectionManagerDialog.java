/*
 * Lists the saved connections in a table and handles all of its buttons in buttonPressed by ID.
 * New and Edit go through ConnectionEditDialog, and the connection is saved only when that dialog
 * returns OK. updateButtons keeps the buttons in step with the selection. reload re-reads the list
 * and refreshes the quick-connect menu.
 */
package eldanex.gui;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;

/**
 * The connection manager: lists the saved connections and creates, edits, deletes and connects them.
 */
public class ConnectionManagerDialog extends Dialog
{
	/**
	 * Offsets from CLIENT_ID keep these IDs apart from JFace's standard button IDs.
	 */
	static final int NEW_ID = IDialogConstants.CLIENT_ID + 1;
	static final int EDIT_ID = IDialogConstants.CLIENT_ID + 2;
	static final int DELETE_ID = IDialogConstants.CLIENT_ID + 3;
	static final int CONNECT_ID = IDialogConstants.CLIENT_ID + 4;

	private final MainWindow appWindow;
	private TableViewer viewer;

	ConnectionManagerDialog(Shell parent, MainWindow appWindow)
	{
		super(parent);
		this.appWindow = appWindow;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Connection Manager");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		viewer = new TableViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 560;
		data.heightHint = 280;
		viewer.getTable().setLayoutData(data);
		addColumn("Name", 220, c -> c.getDisplayName());
		addColumn("Server", 240, c -> c.toShortString());
		addColumn("Auth", 100, c -> c.getAuthMechanism().getName());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// A double-click acts as Connect.
		viewer.addDoubleClickListener(e -> buttonPressed(CONNECT_ID));
		viewer.addSelectionChangedListener(e -> updateButtons());
		viewer.setInput(MainMenu.getSavedConnections());
		return area;
	}

	private void addColumn(String title, int width, java.util.function.Function<Connection2, String> text)
	{
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return text.apply((Connection2) element);
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, NEW_ID, "New...", false);
		createButton(parent, EDIT_ID, "Edit...", false);
		createButton(parent, DELETE_ID, "Delete", false);
		createButton(parent, CONNECT_ID, "Connect", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		// Runs once the buttons exist, because getButton returns null before then.
		updateButtons();
	}

	private void updateButtons()
	{
		// Edit and Connect need exactly one selected row; Delete needs at least one.
		int count = viewer.getStructuredSelection().size();
		getButton(EDIT_ID).setEnabled(count == 1);
		getButton(DELETE_ID).setEnabled(count > 0);
		getButton(CONNECT_ID).setEnabled(count == 1);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		IStructuredSelection selection = viewer.getStructuredSelection();
		// Null when nothing is selected; only Edit and Connect use it, and their buttons need a
		// single selection.
		Connection2 selected = (Connection2) selection.getFirstElement();
		switch (buttonId)
		{
		case NEW_ID:
			// The new connection has no hosts, so the edit dialog titles itself as a new
			// connection.
			edit(new Connection2());
			break;
		case EDIT_ID:
			edit(selected);
			break;
		case DELETE_ID:
			@SuppressWarnings("unchecked")
			List<Connection2> chosen = selection.toList();
			// Only when delete reports success are the connections dropped from the main window by
			// ID and the table and window refreshed.
			if (ConnectionManager.getInstance().delete(chosen, getShell()))
			{
				chosen.forEach(c -> appWindow.getConnections().remove(c.getId()));
				reload(null);
				appWindow.refreshAll();
			}
			break;
		case CONNECT_ID:
			// The dialog stays open when openConnection returns null.
			if (selected != null && appWindow.openConnection(selected.getId()) != null)
			{
				close();
			}
			break;
		default:
			// Close and any other ID get the default handling.
			super.buttonPressed(buttonId);
		}
	}

	private void edit(Connection2 connection)
	{
		if (new ConnectionEditDialog(getShell(), connection).open() == OK)
		{
			ConnectionManager.getInstance().save(connection);
			reload(connection);
		}
	}

	private void reload(Connection2 select)
	{
		viewer.setInput(MainMenu.getSavedConnections());
		if (select != null)
		{
			// true scrolls the table so the saved connection is visible.
			viewer.setSelection(new StructuredSelection(select), true);
		}
		updateButtons();
		// The main menu's quick-connect list reads the same saved connections.
		appWindow.getMainMenu().updateQuickConnect();
	}
}
