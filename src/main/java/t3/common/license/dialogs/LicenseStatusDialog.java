/*
 * A resizable dialog that shows the current licence's name, status title and edition, lists every
 * application feature the licence gate refuses, and shows the text from LicenseDumper in a
 * scrolling read-only box. Its custom button opens LicenseRequestDialog on top of it, and every
 * other button closes it. The contents are read once, when the dialog area is built.
 */
package t3.common.license.dialogs;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.common.license.License;
import t3.common.license.LicenseDumper;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows the licence of this install: its status and edition, the features it does not include, and the licence
 * dump. From here a licence request can be sent.
 */
public class LicenseStatusDialog extends BaseDialog {

	/**
	 * A custom id above CLIENT_ID, so buttonPressed can tell the request button apart from Close.
	 */
	private static final int REQUEST_ID = IDialogConstants.CLIENT_ID + 1;

	public LicenseStatusDialog(Shell parentShell) {
		super(parentShell, true);
		setTitle("Licence");
		setSize(640, 520);
	}

	public static void open(Shell shell) {
		new LicenseStatusDialog(shell).open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(6, 6).create());
		License license = AppEnvironment.getLicense();
		addLabel(area, "Licence: " + license.getDisplayName() + " (" + license.getStatus().getTitle() + ")");
		// The none licence holds no editions, so its edition name is not asked for and "none" is
		// shown instead.
		addLabel(area, "Edition: " + (license.isNone() ? "none" : license.getEdition().getFullAppName()));
		addLabel(area, "Not included: " + getRefusedFeatures());
		// The dump box takes all the space left below the labels in both directions.
		Text dump = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		dump.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		dump.setText(LicenseDumper.dump());
		return area;
	}

	private static void addLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(600, SWT.DEFAULT).create());
		label.setText(text);
	}

	/**
	 * The features the licence gate refuses, by name; "none" when it refuses nothing.
	 */
	static String getRefusedFeatures() {
		// Each feature whose check fails is named by its constant, lowercased, with underscores
		// turned into spaces, so a two-word constant reads as two lowercase words; the names are
		// joined with a comma and a space.
		String refused = Arrays.stream(AppFeature.values()).filter(f -> !AppEnvironment.hasFeature(f))
				.map(f -> f.name().toLowerCase().replace('_', ' ')).collect(Collectors.joining(", "));
		// When every feature is allowed the join is empty, and "none" is shown in its place.
		return refused.isEmpty() ? "none" : refused;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, REQUEST_ID, "Request licence...", false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The request dialog opens over this one and leaves it open; any other button id closes
		// this dialog.
		if (buttonId == REQUEST_ID) {
			LicenseRequestDialog.open(getShell());
		} else {
			close();
		}
	}
}
