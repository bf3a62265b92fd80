/*
 * Describes the import target for a label widget, reading the dialog's target connection, database
 * and collection on each call. While any of the three is null, the name getters return null, the
 * missing message asks for a target collection and the item reports unlocked. The source name
 * comes from the dialog's source item in every case.
 */
package t3.utils.export.dialogs;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.export.ItemLabel;

class TargetDescriptor implements ItemLabel
{
    final ImportDialog dialog;

    TargetDescriptor(ImportDialog dialog)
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

        return dialog.targetConnection.getServer().getName();
    }

    @Override
    public String getDatabaseName()
    {
        if (isMissingSelection()) return null;

        return dialog.targetDatabase;
    }

    @Override
    public String getCollectionName()
    {
        if (isMissingSelection()) return null;

        return dialog.targetCollection;
    }

    @Override
    public String getConnectionTooltip()
    {
        return connectionTooltipOf(dialog.targetConnection);
    }

    @Override
    public String getCollectionTooltip()
    {
        return collectionTooltipOf(dialog.targetConnection);
    }

    @Override
    public String getMissingMessage()
    {
        if (isMissingSelection())
        {
            return "Select target collection";
        }

        return null;
    }

    @Override
    public boolean isLocked()
    {
        if (isMissingSelection()) return false;

        // The target is locked only when the read-only lock feature is on and the target server is
        // flagged read-only.
        return AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK) &&
                dialog.targetConnection.getServer().isReadOnly();
    }

    /**
     * A partial selection counts as missing; for example, a connection and database without a
     * collection.
     */
    private boolean isMissingSelection()
    {
        return dialog.targetConnection == null || dialog.targetDatabase == null || dialog.targetCollection == null;
    }
}
