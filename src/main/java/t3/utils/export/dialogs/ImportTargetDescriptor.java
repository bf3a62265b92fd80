/*
 * Describes the import target for a label widget, reading the restore page's current connection on
 * every call instead of caching it. Without a connection it reports an empty source name, a null
 * connection name, a prompt to pick a target and an unlocked state.
 */
package t3.utils.export.dialogs;

import java.util.List;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.export.ItemLabel;
import t3.utils.export.sources.ImportSource;

class ImportTargetDescriptor implements ItemLabel
{
    final RestoreOptionsPage wizardPage;

    ImportTargetDescriptor(RestoreOptionsPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public String getSourceName()
    {
        if (wizardPage.connection2 == null) return "";

        List<ImportSource> items = wizardPage.getImportSources();
        // The first import source supplies the name; with no sources an empty name is shown.
        if (items.isEmpty()) return "";

        return items.get(0).getSourceName();
    }

    @Override
    public String getConnectionName()
    {
        if (wizardPage.connection2 != null)
        {
            return wizardPage.connection2.getServer().getName();
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getMissingMessage()
    {
        if (wizardPage.connection2 == null)
        {
            return "Select target connection";
        }

        return null;
    }

    @Override
    public boolean isLocked()
    {
        if (wizardPage.connection2 != null)
        {
            // The target is locked only when the read-only lock feature is enabled and the chosen
            // server is marked read-only.
            return AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK) &&
                    wizardPage.connection2.getServer().isReadOnly();
        }

        return false;
    }
}
