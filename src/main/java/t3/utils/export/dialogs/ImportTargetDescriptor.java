package t3.utils.export.dialogs;

import java.util.List;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.export.ItemLabel;
import t3.utils.export.sources.ExportSource;

/**
 * Describes the wizard's import target; an empty name or null means no target connection yet.
 */
class ImportTargetDescriptor implements ItemLabel
{
    final ImportWizardPage wizardPage;

    ImportTargetDescriptor(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public String getSourceName()
    {
        // With no target connection or no source items the name is empty rather than null.
        if (wizardPage.targetConnection == null) return "";

        List<ExportSource> items = wizardPage.getSourceItems();
        if (items.isEmpty()) return "";

        // Only the first source item's name is shown.
        return items.get(0).getSourceName();
    }

    @Override
    public String getConnectionName()
    {
        if (wizardPage.targetConnection != null)
        {
            return wizardPage.targetConnection.getServer().getName();
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getMissingMessage()
    {
        if (wizardPage.targetConnection == null)
        {
            return "Select target connection";
        }

        return null;
    }

    @Override
    public boolean isLocked()
    {
        if (wizardPage.targetConnection != null)
        {
            // Locked only when the read-only lock feature is on and the server is marked
            // read-only.
            return AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK) &&
                    wizardPage.targetConnection.getServer().isReadOnly();
        }

        return false;
    }
}
