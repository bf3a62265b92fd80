/*
 * Builds a ComparisonConfig for a source collection and a target taken from the form, then closes
 * and opens a CompareResultsTab in a new main-window tab. open checks the feature and the tree
 * selection. createDialogArea fills the target fields with the source's own connection, database
 * and name, and matches on _id. okPressed reads every widget, builds the config, and only then
 * closes. fields turns a comma-separated text into an absolute-path filter list.
 */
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
import app.compare.config.FieldFilter;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import app.compare.config.MatchType;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.ViewRef;

/**
 * Asks which collection to compare the collection selected in the connection tree with, the fields documents are
 * matched on (comma-separated, _id by default) and which fields are compared, then runs the comparison in a new tab
 * of the main window.
 */
public class CompareDialog extends Dialog {
	private final CollectionRef source;
	private final List<ServerConnection> connections;
	private Combo targetConnection;
	private Text targetDatabase;
	private Text targetCollection;
	private Text matchFields;
	private Combo compareMode;
	private Text compareFields;

	/**
	 * Opens the dialog for the collection selected in the tree; refused without the compare feature.
	 */
	public static void open(Shell shell, TreeController tree) {
		if (!AppEnvironment.checkFeature(shell, AppFeature.COMPARE_AND_SYNC)) {
			return;
		}
		Object selected = tree.getSelectedElement();
		// Only a CollectionRef that is not a ViewRef gets through; anything else, including no
		// selection at all, gets the message.
		if (!(selected instanceof CollectionRef) || selected instanceof ViewRef) {
			MessageDialogs.showMessage(shell, "Compare", "Select the source collection in the connection tree first.");
			return;
		}
		new CompareDialog(shell, (CollectionRef) selected, tree.getConnections()).open();
	}

	CompareDialog(Shell shell, CollectionRef source, List<ServerConnection> connections) {
		super(shell);
		this.source = source;
		this.connections = connections;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Compare " + source.getDatabaseName() + "." + source.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(SimpleGridLayouts.grid(2));
		new Label(area, SWT.NONE).setText("Target connection:");
		targetConnection = new Combo(area, SWT.READ_ONLY);
		targetConnection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());
		// Names are added in list order, so a combo index is also the index into connections,
		// which okPressed relies on.
		for (ServerConnection connection : connections) {
			targetConnection.add(connection.getDisplayName());
		}
		// Starts on the source's own connection, so by default the comparison runs on the same
		// server.
		targetConnection.select(connections.indexOf(source.getConnection()));
		new Label(area, SWT.NONE).setText("Target database:");
		targetDatabase = new Text(area, SWT.BORDER);
		targetDatabase.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		targetDatabase.setText(source.getDatabaseName());
		new Label(area, SWT.NONE).setText("Target collection:");
		targetCollection = new Text(area, SWT.BORDER);
		targetCollection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		targetCollection.setText(source.getName());
		new Label(area, SWT.NONE).setText("Match fields:");
		matchFields = new Text(area, SWT.BORDER);
		matchFields.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		matchFields.setText("_id");
		new Label(area, SWT.NONE).setText("Compare:");
		compareMode = new Combo(area, SWT.READ_ONLY);
		// Modes are added in enum order, so a selection index equals the ordinal read back in
		// okPressed; select(0) picks the first constant.
		for (FieldMode mode : FieldMode.values()) {
			compareMode.add(mode.name());
		}
		compareMode.select(0);
		new Label(area, SWT.NONE).setText("Compare fields:");
		compareFields = new Text(area, SWT.BORDER);
		compareFields.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return area;
	}

	@Override
	protected void okPressed() {
		ServerConnection target = connections.get(targetConnection.getSelectionIndex());
		FieldFilterList match = fields(matchFields);
		FieldMode mode = FieldMode.values()[compareMode.getSelectionIndex()];
		// Compare fields are parsed only for SPECIFIC_FIELDS or IGNORE_FIELDS and passed in the
		// slot of that mode, with null in the other; any other mode gets null for both. The third
		// argument is true when no match fields were entered.
		ComparisonConfig config = new ComparisonConfig(
				new CollectionConfig(source.getConnection().getId(), source.getDatabaseName(), source.getName(), "{}", "{}"),
				new CollectionConfig(target.getId(), targetDatabase.getText(), targetCollection.getText(), "{}", "{}"),
				match.isEmpty(), match, mode, mode == FieldMode.SPECIFIC_FIELDS ? fields(compareFields) : null,
				mode == FieldMode.IGNORE_FIELDS ? fields(compareFields) : null);
		// The name and every widget value are read before super.okPressed, which closes the dialog
		// and disposes its widgets.
		String name = source.getName() + " / " + targetCollection.getText();
		super.okPressed();
		TabFolder folder = MainWindow.getInstance().getMainFolder();
		// The new tab is added to the main folder's owner and then selected, as in the schema
		// explorer's open.
		DockTabItem item = folder.getOwner().addNewTab(folder);
		CompareResultsTab tab = CompareResultsTab.create(folder, config, name, source.getConnection(), target,
				MainWindow.getInstance().getTaskRunner());
		item.setControl(tab);
		item.setText("Compare: " + source.getName());
		folder.setSelection(item);
	}

	/**
	 * The comma-separated field names of the text.
	 */
	private static FieldFilterList fields(Text text) {
		FieldFilterList fields = new FieldFilterList();
		// For example, " _id, name ,," gives "_id" and "name": each piece is trimmed, blank pieces
		// are skipped, and empty text gives an empty list.
		for (String name : text.getText().split(",")) {
			if (!name.isBlank()) {
				fields.add(new FieldFilter(name.trim(), MatchType.ABSOLUTE_PATH));
			}
		}
		return fields;
	}
}
