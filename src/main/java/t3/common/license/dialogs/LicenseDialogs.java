package t3.common.license.dialogs;

import org.eclipse.swt.widgets.Shell;

import t3.common.license.AccountLicenseManager;
import t3.common.license.License;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Licence checks for actions that need an account-based licence; a refusal is shown to the user.
 */
public final class LicenseDialogs {

    private LicenseDialogs() {
    }

    /**
     * True when the signed-in account holds an active licence. Otherwise tells the user under the given title that
     * the action needs one, and answers false.
     */
    public static boolean check(Shell shell, String title, String heading, String action) {
        // The account licence is always the no-licence value, so this check always shows the
        // message and answers false.
        License license = new AccountLicenseManager().getAccountLicense();
        if (license.getStatus().isActive()) {
            return true;
        }
        // The heading comes first, then a blank line, then the request; for example action
        // "export" reads "To export, an account-based licence is needed."
        MessageDialogs.showInfo(shell, title, heading + "\n\nTo " + action + ", an account-based licence is needed.");
        return false;
    }
}
