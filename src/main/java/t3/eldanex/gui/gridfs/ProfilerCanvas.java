/*
 * Takes files dropped from the desktop onto the GridFS table and passes them to the controller's
 * addFiles, together with the two answers from the tab's add-options prompt.
 */
package t3.eldanex.gui.gridfs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * Adds the files dropped on the table to the bucket, asking the same questions as Add Files.
 */
class ProfilerCanvas extends DropTargetAdapter {

    final GridFsViewTab tab;
    final FileTransfer transfer;

    ProfilerCanvas(GridFsViewTab tab, FileTransfer transfer) {
        this.tab = tab;
        this.transfer = transfer;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Refuses the drop (DROP_NONE) in a read-only tab or for data that is not a file list, and
        // otherwise offers a copy.
        event.detail = tab.isReadOnly() || !transfer.isSupportedType(event.currentDataType) ? DND.DROP_NONE : DND.DROP_COPY;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Ignores the drop when no path array arrived, when the tab is read-only or busy, and when
        // the feature check fails.
        if (!(event.data instanceof String[]) || tab.isReadOnly() || tab.busy)
            return;
        if (!AppEnvironment.checkFeature(tab.getShell(), AppFeature.GRIDFS_TAB))
            return;
        List<File> files = new ArrayList<>();
        for (String path : (String[]) event.data) {
            File file = new File(path);
            // Keeps only regular files, so folders and missing paths are skipped, and a drop of
            // only those ends here.
            if (file.isFile())
                files.add(file);
        }
        if (files.isEmpty())
            return;
        Pair options = tab.askAddOptions();
        // A null answer stops the drop; otherwise each part of the pair that equals 1 becomes one
        // of the two flags passed to addFiles.
        if (options == null)
            return;
        tab.appWindow.getController().addFiles(tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), tab,
                files, ((Integer) options.getFirst()).intValue() == 1, ((Integer) options.getSecond()).intValue() == 1);
    }
}
