/*
 * Opens the licence status dialog without blocking, with settings in an empty temporary dir, and
 * checks its texts for no licence, compare and sync among the excluded features, and the licence
 * dump.
 */
package t3.common.license.dialogs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.AppSettings;

class LicenseStatusDialogTest {

    @TempDir
    Path configDir;

    @BeforeEach
    void useTempSettings() {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        AppSettings.reset();
    }

    @AfterEach
    void dropSettings() {
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    /**
     * Depth-first walk that collects the text of each Label and Text; other controls that are not
     * composites add nothing.
     */
    private static void collect(Control control, List<String> texts) {
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        } else if (control instanceof Text) {
            texts.add(((Text) control).getText());
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, texts);
            }
        }
    }

    @Test
    void showsTheUnlicensedStateItsRefusalsAndTheDump() {
        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseStatusDialog dialog = new LicenseStatusDialog(shell);
            // Without this, open would run the event loop until the dialog closed and the checks
            // below would never run.
            dialog.setBlockOnOpen(false);
            dialog.open();
            List<String> texts = new ArrayList<>();
            collect(dialog.getShell(), texts);
            // Joining the texts lets the checks span several controls and puts everything found
            // into a failure message.
            String all = String.join("\n", texts);
            assertTrue(all.contains("Licence: No licence"), all);
            assertTrue(all.contains("Not included: ") && all.contains("compare and sync"), all);
            assertTrue(all.contains("BEGIN LICENSE DUMP"), all);
            dialog.close();
        } finally {
            // Disposing the parent shell in finally also releases the dialog's shell when an
            // assertion fails first.
            shell.dispose();
        }
    }
}
