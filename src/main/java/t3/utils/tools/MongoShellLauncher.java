/*
 * Opens a MongoDB shell tool for a connection and wraps that call in a ShellSupplier that turns a
 * failed lookup into a message for the user. The supplier calls openShell once; a
 * ShellConfigException, a ToolException, any other exception or a null shell each yields a
 * message. With global shell settings the user may open the IntelliShell settings page and the
 * shell is opened again; otherwise a dialog points to the connection's own settings. The flow
 * matches ToolLauncher's, but this class does not extend it.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.mongo.MongoShellTool;
import app.mongo.ToolException;
import app.utils.ShellSupplier;
import t3.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.shellpath.ShellConfigException;
import t3.utils.shellpath.ShellLocation;
import t3.utils.widgets.DisplayDpi;

public class MongoShellLauncher {
    public MongoShellTool openShell(Connection2 connection2) throws ShellConfigException {
        return MongoShellTool.create(connection2);
    }

    /**
     * The settings page the supplier opens when the user picks 'Configure'.
     */
    public SettingsPage getComponentType() {
        return SettingsPage.INTELLISHELL;
    }

    /**
     * Nothing runs until the supplier is invoked, and each invocation tries again from the start.
     * The retry after the dialog is not wrapped in a try, so its exception leaves the supplier and
     * goes to the caller.
     */
    public ShellSupplier createShellSupplier(final Shell parentShell, Connection2 connection2) {
        return () -> {
            MongoShellTool shell = null;
            // Used as the title of both dialogs.
            String configNotAllowedStr = "MongoDB Shell";
            // An empty message means no problem has been found so far; the isEmpty checks below
            // decide from it whether to prompt.
            String configMessage = "";
            try {
                shell = openShell(connection2);
            } catch (ShellConfigException e) {
                // When dialogs are suppressed for this shell, configMessage stays empty and shell
                // stays null, so the null check below still supplies the generic "could not be
                // located" text.
                if (!DisplayDpi.isDialogSuppressed(parentShell)){
                    final ShellLocation location = e.getLocation();
                    switch (location) {
                        // ON_PATH and BUNDLED fall through to the same "file path is currently not
                        // set" text.
                        case ON_PATH:
                        case BUNDLED:
                            configMessage = "A little configuration is required before we get going.\n\n" +
                                    "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                                    "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                                    "The current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but the file path is currently not set.";
                            break;
                        default:
                            // For any other location the text depends on the path: null or empty
                            // gives "not set", any other value gives "invalid location".
                            String pathValue = e.getPath();
                            if (Strings.isNullOrEmpty(pathValue)) {
                                configMessage = "A little configuration is required before we get going.\n\n" +
                                        "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                                        "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                                        "The current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but the file path is currently not set.";
                            } else {
                                configMessage = "A little configuration is required before we get going.\n\n" +
                                        "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                                        "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                                        "The current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but it is currently set to an invalid location.";

                            }
                            break;

                    }
                }
            } catch (ToolException e) {
                // A ToolException is logged only at debug level, and the user sees the generic
                // text.
                Logger.debug(e);
                configMessage = "A little configuration is required before we get going.\n\n" +
                        "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                        "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                        "A valid executable could not be located.";
            } catch (Exception e) {
                Logger.debug(e);
                // The exception's own message is appended through %s after the fixed explanation.
                configMessage = String.format("A little configuration is required before we get going.\n\n" +
                        "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                        "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                        "There was an error locating an executable:\n\n%s", e.getMessage());
            }

            // Covers openShell returning null without throwing, as well as the suppressed-dialog
            // case above.
            if (configMessage.isEmpty()) {
                if (shell == null) {
                    configMessage = "A little configuration is required before we get going.\n\n" +
                            "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. " +
                            "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
                            "A valid executable could not be located.";
                }
            }

            if (!configMessage.isEmpty()) {
                // Only global settings can be edited from the settings page; a connection that
                // carries its own settings instead gets a plain message.
                if (connection2.usesGlobalShellSettings()) {
                    // The buttons are Configure (index 0, also the default) and Cancel, so a
                    // response of 0 means the user chose Configure.
                    int response = MessageDialogs.open(parentShell, configNotAllowedStr,
                            configMessage + "\n\nPlease select 'Configure' below if you wish to update the settings.",
                            3, new String[]{"Configure", "Cancel"}, 0);
                    if (response == 0) {
                        SettingsNavigator.open(parentShell, getComponentType());

                    }
                    // Runs whether the user chose Configure or Cancel, so the settings are read
                    // again in either case; the result may still be null.
                    shell = openShell(connection2);
                }else{
                    // Here shell stays null and is returned as such after the message.
                    MessageDialogs.showMessage(parentShell, configNotAllowedStr, configMessage + " Please update the settings in the 'Connection Settings' dialog, which is accessible from " +
                            "the 'Connection Manager'");
                }
            }
            // Null whenever no shell could be opened, including after a failed retry that returns
            // null.
            return shell;
        };
    }
}
