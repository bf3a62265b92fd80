package eldanex.gui;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The side panel of the main window: the connection tree with its toolbar (connect, connection manager,
 * refresh, expand and collapse all).
 */
public class ConnectionTreePanel extends ThemedComposite
{
	final MainWindow appWindow;
	private final Composite toolBar;
	private final TreeController treeController;

	ConnectionTreePanel(Composite parent, int style, MainWindow appWindow)
	{
		super(parent, style);
		this.appWindow = appWindow;
		GridLayout layout = new GridLayout(1, false);
		// No margins, so the tree lines up with the panel's edges.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		// One toolbar per tool in a wrapping row: a single toolbar does not wrap its items on GTK.
		toolBar = new Composite(this, SWT.NONE);
		toolBar.setLayout(RowLayoutFactory.fillDefaults().wrap(true).create());
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The tools appear in this order. openConnect places its menu under the first tool, so
		// Connect must stay first.
		addTool("Connect", new ConnectionTreeSelectionListener(this));
		addTool("Manager", new ConnectionTreeOpenListener(this));
		addTool("Refresh", new RefreshTreeListener(this));
		addTool("Expand", new ExpandAllListener(this));
		addTool("Collapse", new CollapseAllListener(this));
		addTool("Import", new ImportWizardListener(this));
		addTool("Export", new ExportWizardListener(this));
		addTool("Compare", new CompareListener(this));
		addTool("SQL", new SqlQueryListener(this));
		addTool("Tasks", new TaskManagerListener(this));
		// Created after the toolbar, so the tree sits below it and takes the remaining space.
		treeController = new TreeController(appWindow, this);
		treeController.getViewer().getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeController.getViewer().getTree().addSelectionListener(new ConnectionTreeForwardListener(this));
	}

	private void addTool(String text, org.eclipse.swt.events.SelectionListener listener)
	{
		ToolItem item = new ToolItem(new ToolBar(toolBar, SWT.FLAT), SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(listener);
	}

	public TreeController getTreeController()
	{
		return treeController;
	}

	/**
	 * Shows the saved connections to connect to, below the toolbar.
	 */
	public void openConnect(String origin)
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		MainMenu.fillConnectMenu(appWindow, menu, origin);
		Rectangle bounds = toolBar.getChildren()[0].getBounds();
		// Converts to screen coordinates just below the first tool.
		Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}

	public void refreshTree()
	{
		treeController.reload();
	}

	public void expandAll()
	{
		treeController.expandAll();
	}

	public void collapseAll()
	{
		treeController.collapseAll();
	}

	/**
	 * Lets the main window update its actions for the new tree selection.
	 */
	public void forwardSelection()
	{
		appWindow.updateActions();
	}

	/**
	 * Shows the side panel next to the main pane, or hides it so the main pane takes the whole area.
	 */
	public void setExpanded(boolean expanded)
	{
		MainWindow.ContentArea area = appWindow.getContentArea();
		// A null maximized control shows both panes.
		area.getSash().setMaximizedControl(expanded ? null : area.getMainPane());
	}
}
