/*
 * Builds the first import wizard page, which has one option button per import format. Formats
 * whose app feature the environment lacks are disabled, and the first available format is
 * preselected. The chosen format lives in one field that the buttons' select handlers update and
 * getSelectedFormat reads, and it stays null if no format is available.
 */
package t3.utils.export.dialogs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import app.utils.AppEnvironment;
import app.utils.FeatureFlags;
import app.utils.NumberFormatter;
import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.export.base.ui.options.OptionGroup;
import t3.utils.export.base.ui.options.OptionText;
import t3.utils.export.controls.UpgradeHint;
import t3.utils.gui.MappingTable;
import t3.utils.gui.wizard.WizardPageBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

@SuppressWarnings ("WeakerAccess")
public class ImportFormatPage extends WizardPageBase
{
    private ImportType selectedFormat;

    public ImportFormatPage() {
        super("import_format_page");
        setTitle("Import format");
        setDescription("To start the import process, please select an input format");
    }

    @Override
    protected void createPageContents(Composite area) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        area.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(area, getTitle(), getDescription());
        OptionGroup fmtGrp = new OptionGroup(area, SWT.NONE);
        fmtGrp.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 0, 6).spacing(-1, 15).build());
        fmtGrp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        boolean premium = AppEnvironment
                .getInstance()
                .isPremium();
		// Premium environments get an upgrade hint whose callback rebuilds the whole page in place
		// and then lays it out again.
		if (premium) {
			new UpgradeHint(fmtGrp,
											  "enjoy more import formats", () -> {
				// All children are disposed first so that calling createPageContents again does
				// not add a second header and set of buttons.
				for (Control ctl : area.getChildren())
					ctl.dispose();
				createPageContents(area);
				area.layout(true, true);
			});
		}
        addFormatButtons(premium, fmtGrp);
    }

    private void addFormatButtons(boolean premium, OptionGroup fmtGrp) {
        boolean selected = false;
        for (ImportType type : getAvailableFormats()) {
            String description = "";
            // A format without an app feature is always available. Otherwise the environment must
            // have that feature.
            boolean available = type.getAppFeature() == null || AppEnvironment.hasFeature(type.getAppFeature());
            // Only non-premium environments show a note on unavailable formats. The note is the
            // formatted MappingTable lookup of the feature under the "import-wizard" key.
            if (!premium && !available) {
                description = NumberFormatter.format(MappingTable
                        .lookup(type.getAppFeature(), "import-wizard"));
            }
            OptionButton btn = new OptionButton(fmtGrp,
                            OptionText.create(type.getDescriptionTitle(), type.getDescriptionExtra())
                                    .note(description)
                                    .build());

            configureFormatItem(type, available, btn);
            // the first available format is preselected
            if (!selected && available) {
                selected = true;
                btn.setSelected(true);
                btn.fireSelection();
                setSelectedFormat(type);
            }
        }
    }

    // Returns every ImportType in enum order, or only BSON_ARCHIVE and BSON_FOLDER when the ROBO
    // flag is enabled.
    private static ImportType @NotNull [] getAvailableFormats() {
        ImportType[] result;
        if (FeatureFlags.ROBO.isEnabled()) {
            result =
                    Arrays.stream(ImportType.values())
                            .filter(type -> type == ImportType.BSON_ARCHIVE ||
                                                    type == ImportType.BSON_FOLDER)
                            .toArray(ImportType[]::new);
        } else
            result = ImportType.values();
        return result;
    }

    // Unavailable formats get no select handler and are disabled, so clicking cannot make them the
    // selected format.
    private void configureFormatItem(ImportType type, boolean available, OptionButton btn) {
        if (available)
            btn.onSelect(x -> setSelectedFormat(type));
        else
            btn.setEnabled(false);
    }

    private void setSelectedFormat(ImportType selectedFormat) {
        this.selectedFormat = selectedFormat;
    }

    public ImportType getSelectedFormat() {
        return selectedFormat;
    }

}
