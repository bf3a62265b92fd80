/*
 * Describes the import source for a label widget, reading the dialog's source connection, database
 * and collection on every call. Until all three are set, the name getters return null, the missing
 * message asks for a source collection and the item counts as unlocked. The tooltips and source
 * name don't depend on that check.
 */
package t3.utils.export.dialogs;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.export.ItemLabel;

class SourceDescriptor implements ItemLabel
{
    final ImportDialog dialog;

    SourceDescriptor(ImportDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public String getSourceName()
    {
        return dialog.getSourceItem().getSourceName();
    }

    @Override
    public String getConnectionName()
    {
        if (isMissingSelection()) return null;

        return dialog.sourceConnection.getServer().getName();
    }

    @Override
    public String getDatabaseName()
    {
        if (isMissingSelection()) return null;

        return dialog.sourceDatabase;
    }

    @Override
    public String getCollectionName()
    {
        if (isMissingSelection()) return null;

        return dialog.sourceCollection;
    }

    @Override
    public String getConnectionTooltip()
    {
        return connectionTooltipOf(dialog.sourceConnection);
    }

    @Override
    public String getCollectionTooltip()
    {
        return collectionTooltipOf(dialog.sourceConnection);
    }

    @Override
    public String getMissingMessage()
    {
        if (isMissingSelection())
        {
            return "Select source collection";
        }

        return null;
    }

    @Override
    public boolean isLocked()
    {
        // An incomplete selection is never locked, which also avoids dereferencing a null
        // connection below.
        if (isMissingSelection()) return false;

        return AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK) &&
                dialog.sourceConnection.getServer().isReadOnly();
    }

    /**
     * True when any of the connection, database or collection is still null.
     */
    private boolean isMissingSelection()
    {
        return dialog.sourceConnection == null || dialog.sourceDatabase == null || dialog.sourceCollection == null;
    }
}
