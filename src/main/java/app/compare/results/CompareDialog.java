package app.compare.results;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldMode;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import eldanex.gui.ConnectionTreeContentProvider;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.GridDataBuilder;

/**
 * Asks which collection to compare the collection selected in the connection tree with, then runs the comparison
 * (documents matched on _id, all fields compared) in a new tab of the main window.
 */
public class CompareDialog extends Dialog {
	private final ConnectionTreeContentProvider.Node source;
	private final List<ServerConnection> connections;
	private Combo targetConnection;
	private Text targetDatabase;
	private Text targetCollection;

	/**
	 * Opens the dialog for the collection selected in the tree; refused without the compare feature.
	 */
	public static void open(Shell shell, TreeController tree) {
		if (!AppEnvironment.checkFeature(shell, AppFeature.COMPARE_AND_SYNC)) {
			return;
		}
		Object selected = tree.getSelectedElement();
		if (!(selected instanceof ConnectionTreeContentProvider.Node)
				|| ((ConnectionTreeContentProvider.Node) selected).kind != ConnectionTreeContentProvider.Kind.COLLECTION) {
			MessageDialogs.showMessage(shell, "Compare", "Select the source collection in the connection tree first.");
			return;
		}
		new CompareDialog(shell, (ConnectionTreeContentProvider.Node) selected, tree.getConnections()).open();
	}

	CompareDialog(Shell shell, ConnectionTreeContentProvider.Node source, List<ServerConnection> connections) {
		super(shell);
		this.source = source;
		this.connections = connections;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Compare " + source.database + "." + source.name);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(SimpleGridLayouts.grid(2));
		new Label(area, SWT.NONE).setText("Target connection:");
		targetConnection = new Combo(area, SWT.READ_ONLY);
		targetConnection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());
		for (ServerConnection connection : connections) {
			targetConnection.add(connection.getDisplayName());
		}
		targetConnection.select(connections.indexOf(source.connection));
		new Label(area, SWT.NONE).setText("Target database:");
		targetDatabase = new Text(area, SWT.BORDER);
		targetDatabase.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		targetDatabase.setText(source.database);
		new Label(area, SWT.NONE).setText("Target collection:");
		targetCollection = new Text(area, SWT.BORDER);
		targetCollection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		targetCollection.setText(source.name);
		return area;
	}

	@Override
	protected void okPressed() {
		ServerConnection target = connections.get(targetConnection.getSelectionIndex());
		ComparisonConfig config = new ComparisonConfig(
				new CollectionConfig(source.connection.getId(), source.database, source.name, "{}", "{}"),
				new CollectionConfig(target.getId(), targetDatabase.getText(), targetCollection.getText(), "{}", "{}"),
				true, null, FieldMode.ALL_FIELDS, null, null);
		String name = source.name + " / " + targetCollection.getText();
		super.okPressed();
		TabFolder folder = MainWindow.getInstance().getMainFolder();
		DockTabItem item = folder.getOwner().addNewTab(folder);
		CompareResultsTab tab = CompareResultsTab.create(folder, config, name, source.connection, target,
				MainWindow.getInstance().getTaskRunner());
		item.setControl(tab);
		item.setText("Compare: " + source.name);
		folder.setSelection(item);
	}
}
