/*
 * Base for launchers of external MongoDB tool executables. Each subclass names its tool and opens
 * it for a connection, and this class wraps that call in a Supplier that explains a failed lookup.
 * The supplier calls openTool and maps a ResolveException, a ToolException, any other exception or
 * a null result to a message built from getToolName. It then either offers the MONGODB_TOOLS
 * settings page and tries again (with global tool settings) or tells the user to edit the
 * connection's settings, and finally returns the tool or null.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.mongo.ToolException;
import app.utils.OptionSupport;
import app.utils.Platform;
import t3.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.toolpath.ResolveException;
import t3.utils.toolpath.ToolLocation;
import t3.utils.widgets.DisplayDpi;

public abstract class ToolLauncher {
    /**
     * A null return is treated by the supplier the same way as a failure.
     */
    public abstract OptionSupport openTool(Connection2 connectionX) throws ResolveException;

    /**
     * The name is used as the dialog title and is put into every message; "mongodump", for
     * example, shows 'mongodump.exe' as the Windows name.
     */
    protected abstract String getToolName();

    /**
     * Gives the same supplier as createSupplier; it is raw-typed and yields an OptionSupport or
     * null.
     */
    public Supplier detect(final Shell parentShell, Connection2 connectionX) {
        return createSupplier(parentShell, connectionX);
    }

    public Supplier createSupplier(final Shell parentShell, Connection2 connectionX) {
        // Nothing runs until get is called, and each call repeats the whole lookup.
        return () -> {

            OptionSupport tool = null;
            String configNotAllowedStr = getToolName();
            String configMessage = "";

            try {
                tool = openTool(connectionX);
            } catch (ResolveException e) {
                // When dialogs are suppressed, the message stays empty; a null tool then receives
                // the generic text at the null check further down.
                if (!DisplayDpi.isDialogSuppressed(parentShell)){
                    final ToolLocation location = e.getLocation();
                    switch (location) {
                        // BUNDLED and ON_PATH fall through to the "not set" text; the four %s all
                        // take the tool name, giving for mongorestore 'mongorestore',
                        // 'mongorestore', 'mongorestore.exe' and 'mongorestore'.
                        case BUNDLED:
                        case ON_PATH:
                            configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                                    "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                                    "The current settings state to use the '%s' executable at a specified file path, but the file path is currently not set.", getToolName(), getToolName(), getToolName(), getToolName());
                            break;
                        default:
                            // For any other location, a null or empty path means "not set" and any
                            // other value means "invalid location".
                            String pathValue = e.getPath();
                            if (Strings.isNullOrEmpty(pathValue)) {
                                configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                                        "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                                        "The current settings state to use the '%s' executable at a specified file path, but the file path is currently not set.", getToolName(), getToolName(), getToolName(), getToolName());

                            } else {
                                configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                                        "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                                        "The current settings state to use the '%s' executable at a specified file path, but it is currently set to an invalid location.", getToolName(), getToolName(), getToolName(), getToolName());

                            }
                            break;

                    }
                }
            } catch (ToolException e) {
                Logger.debug(e);
                configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                        "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                        "A valid executable could not be located.", getToolName(), getToolName(), getToolName());
                // The Ubuntu version notes are added only on this ToolException path, and at most
                // one of them applies.
                if (Platform.isUbuntu22_04()) {
                    configMessage += "\n\nNote that on Ubuntu 22.04, MongoDB Tools below version 4.2 are not supported.";
                } else if (Platform.isUbuntu20_04()) {
                    configMessage += "\n\nNote that on Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported.";
                }
            } catch (Exception e) {
                Logger.debug(e);
                // The fourth %s takes the exception's message; a null message is written as "null"
                // by String.format.
                configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                        "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                        "There was an error locating an executable:\n\n%s", getToolName(), getToolName(), getToolName(), e.getMessage());
            }


            // Covers openTool returning null without throwing, as well as the suppressed-dialog
            // case.
            if (configMessage.isEmpty()) {
                if (tool == null) {
                    configMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. " +
                            "It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" +
                            "A valid executable could not be located.", getToolName(), getToolName(), getToolName());
                }
            }

            if (!configMessage.isEmpty()) {
                // Only global tool settings can be changed from the settings page; for
                // per-connection settings the user gets a message only.
                if (connectionX.usesGlobalToolSettings()) {
                    // The buttons are Configure (index 0, also the default) and Cancel, so a
                    // response of 0 opens the settings.
                    int response = MessageDialogs.open(parentShell, configNotAllowedStr,
                            configMessage + "\n\nPlease select 'Configure' below if you wish to update the settings.",
                            3, new String[]{"Configure", "Cancel"}, 0);
                    if (response == 0) {
                        SettingsNavigator.open(parentShell, SettingsPage.MONGODB_TOOLS);

                    }
                    // try to open again
                    try {
                        // The retry runs after either button. Its errors are logged and not shown,
                        // and the tool may stay null.
                        tool = openTool(connectionX);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else {
                    // Here tool stays null, and the message sends the user to the connection's own
                    // settings.
                    MessageDialogs.showMessage(parentShell, configNotAllowedStr, configMessage + "\n\n" +
                            "Please update the settings in the 'Connection Settings' dialog, which is accessible from " +
                            "the 'Connection Manager'");
                }
            }
            // Null whenever no tool could be opened, so callers must check for it before use.
            return tool;
        };
    }
}
