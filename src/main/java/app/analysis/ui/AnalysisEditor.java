package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import eldanex.gui.MainWindow;
import t3.analysis.model.AnalysisResult;
import t3.utils.connman.ServerConnection;
import t3.utils.tabfolder.support.TabFolder;

/**
 * The schema explorer tab's frame: the composite its pages stack in, the analysis service and the connection
 * the shown result is bound to.
 */
public abstract class AnalysisEditor extends AnalysisView {
	final Composite parentComposite;
	final FocusListener focusListener = new ExplorerFocusAdapter(this);
	final AnalysisBase analysisService;
	ResultPage resultPage;
	private ServerConnection serverConnection;

	protected AnalysisEditor(Composite parent, AnalysisBase analysisService, ServerConnection serverConnection) {
		super(parent, SWT.NONE);
		this.analysisService = analysisService;
		this.serverConnection = serverConnection;
		// Every page is created as a child of this composite, and the StackLayout shows only its
		// topControl.
		parentComposite = new Composite(this, SWT.NONE);
		parentComposite.setLayout(new StackLayout());
	}

	/**
	 * Makes the dock holding this tab the current one.
	 */
	void activate() {
		TabFolder folder = getTabFolder();
		if (folder != null) {
			MainWindow.getInstance().setCurrentManager(folder.getOwner());
		}
	}

	/**
	 * Brings one of the pages to the top.
	 */
	void showPage(Control page) {
		((StackLayout) parentComposite.getLayout()).topControl = page;
		// layout(true, true) flushes cached sizes of all descendants, so the page just put on top
		// is laid out fully.
		parentComposite.layout(true, true);
	}

	/**
	 * The connection of the shown result once one is shown, else the analyzed one.
	 */
	ServerConnection getServerConnection() {
		if (resultPage != null && resultPage.result != null) {
			// A pending connection of the shown result wins over the one the tab holds.
			return resultPage.result.getState().getPendingConnection().orElse(serverConnection);
		}
		return serverConnection;
	}

	Control getResultCanvas() {
		// Throws NullPointerException if called before resultPage is assigned.
		return resultPage.tree;
	}

	/**
	 * Binds the result to the connection, null when its server is not connected.
	 */
	void bindResult(AnalysisResult result, ServerConnection connection) {
		// The field is replaced first so getServerConnection falls back to the new connection.
		serverConnection = connection;
		result.getState().bindConnection(analysisService.getConnectionManager(), connection, false);
	}
}
