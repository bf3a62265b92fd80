/*
 * Builds a form for format, host, port, database, user and password. On OK it runs a licence check
 * for some formats and confirms the port is numeric. It then builds the connection, saves it
 * through the shared handler and closes. getConnection returns null until OK succeeds, because
 * only okPressed sets the field.
 */
package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.veltavio.SqlFormat;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.veltavio.SqlConnection;

/**
 * Asks for the SQL database a migration reads from; the connection is saved with the SQL
 * connections, named after its address.
 */
class SqlSourceDialog extends BaseDialog {
    /**
     * The combo is filled in this list's order, so combo index i always shows formats.get(i).
     */
    private final List<SqlFormat> formats = new ArrayList<>(SqlFormat.availableMigrationImportFormats());
    private Combo formatCombo;
    private Text hostText;
    private Text portText;
    private Text databaseText;
    private Text userText;
    private Text passwordText;
    private SqlConnection connection;

    SqlSourceDialog(Shell parentShell) {
        super(parentShell);
        setTitle("Migration from SQL - source database");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite form = new Composite(area, SWT.NONE);
        form.setLayout(GridLayoutBuilder.compact().columns(2).spacing(5, 5).build());
        form.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        new Label(form, SWT.NONE).setText("SQL format:");
        formatCombo = new Combo(form, SWT.READ_ONLY);
        formats.forEach(format -> formatCombo.add(format.getDisplayNameWithLicenseRestriction()));
        // The first format is preselected so that selectedFormat, used below for the default port,
        // has an index to read.
        formatCombo.select(0);
        formatCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        hostText = addField(form, "Host:", "localhost", SWT.BORDER);
        portText = addField(form, "Port:", Integer.toString(selectedFormat().getDefaultPort()), SWT.BORDER);
        databaseText = addField(form, "Database:", "", SWT.BORDER);
        userText = addField(form, "User:", "", SWT.BORDER);
        passwordText = addField(form, "Password:", "", SWT.BORDER | SWT.PASSWORD);
        // Choosing another format replaces the port with that format's default, so any port the
        // user typed is lost.
        formatCombo.addListener(SWT.Selection, e -> portText.setText(Integer.toString(selectedFormat().getDefaultPort())));
        return area;
    }

    private static Text addField(Composite form, String label, String value, int style) {
        new Label(form, SWT.NONE).setText(label);
        Text text = new Text(form, style);
        text.setText(value);
        text.setLayoutData(GridDataBuilder.fill().grab(true, false).hint(250, -1).build());
        return text;
    }

    private SqlFormat selectedFormat() {
        return formats.get(formatCombo.getSelectionIndex());
    }

    @Override
    protected void okPressed() {
        SqlFormat format = selectedFormat();
        // Oracle, Sybase and DB2 formats each need a licensed feature; any other format gives
        // null, which skips the check.
        AppFeature feature = format.isOracle() ? AppFeature.ORACLE_DB : format.isSybase() ? AppFeature.SYBASE_DB : format.isDB2() ? AppFeature.DB2 : null;
        // Returning without calling super.okPressed keeps the dialog open and leaves connection
        // unset.
        if (feature != null && !AppEnvironment.checkFeature(getShell(), feature)) {
            return;
        }
        // After trimming, the port must be all digits: " 5432 " passes, but "-1" and "54a" do not.
        if (!portText.getText().trim().matches("\\d+")) {
            MessageDialogs.showWarning(getShell(), "Migration from SQL", "The port must be a number.");
            return;
        }
        // The password is not trimmed like the other fields, so its leading and trailing spaces
        // are kept.
        connection = SqlConnection.of(format, hostText.getText().trim(), Integer.parseInt(portText.getText().trim()),
                databaseText.getText().trim(), userText.getText().trim(), passwordText.getText());
        // The connection is saved before the dialog closes, so it stays stored even if the caller
        // ignores the result.
        SqlConnectionHandler.getInstance().save(connection);
        super.okPressed();
    }

    public SqlConnection getConnection() {
        return connection;
    }
}
