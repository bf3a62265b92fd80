package t3.eldanex.gui.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.settings.AppSettings;

/**
 * Fills the settings menu of a GridFS tab: adding files with their path, replacing files of the same name and
 * viewing files without asking. Each choice is kept with the tab and as the default of new tabs.
 */
class GridDataBuilder extends MenuAdapter {

    final GridFsViewTab tab;
    final Menu menu;

    GridDataBuilder(GridFsViewTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The items are rebuilt each time the menu opens, so the checks always match the tab's
        // current values.
        for (MenuItem item : menu.getItems())
            item.dispose();
        MenuItem absolutePath = new MenuItem(menu, SWT.CHECK);
        absolutePath.setText("Add files with absolute path");
        absolutePath.setSelection(tab.addAbsolutePath);
        absolutePath.addListener(SWT.Selection, ev -> {
            tab.addAbsolutePath = absolutePath.getSelection();
            // Saved as 1 or 0, unlike the view choice, which is saved as a boolean.
            AppSettings.getInstance().getPreferences().setInt("gridfs_add_abs_path", tab.addAbsolutePath ? 1 : 0);
        });
        MenuItem replace = new MenuItem(menu, SWT.CHECK);
        replace.setText("Replace existing files");
        replace.setSelection(tab.replaceExisting);
        replace.addListener(SWT.Selection, ev -> {
            tab.replaceExisting = replace.getSelection();
            AppSettings.getInstance().getPreferences().setInt("gridfs_replace", tab.replaceExisting ? 1 : 0);
        });
        MenuItem view = new MenuItem(menu, SWT.CHECK);
        view.setText("View files without asking");
        // The item is worded positively, so it shows and saves the inverse of confirmView.
        view.setSelection(!tab.confirmView);
        view.addListener(SWT.Selection, ev -> {
            tab.confirmView = !view.getSelection();
            AppSettings.getInstance().getPreferences().setBoolean("gridfs_confirm_view", !tab.confirmView);
        });
    }
}
