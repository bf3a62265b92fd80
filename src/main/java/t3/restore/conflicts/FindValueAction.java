/*
 * Documents view for the preview tab that labels its tool item "Find value" and turns its action
 * into a request for the main window's find dialog.
 */
package t3.restore.conflicts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.MainWindow;
import utils.docsview.DocsViewStyle;
import utils.docsview.DocumentsView;
import t3.utils.export.ExportContext;
import t3.utils.providers.ViewDataProvider;
import t3.utils.settings.view.ViewSettings;

class FindValueAction extends DocumentsView {

	final ActionPreviewTab preview;
	
	FindValueAction(ActionPreviewTab preview, Composite parent, DocsViewStyle style, 
			ViewDataProvider data, ViewSettings settings, int viewMode) {
		
		super(parent, style, data, settings, viewMode);
		
		this.preview = preview;
	}
	
	@Override
	public void runAction(ExportContext evt) {
		
		MainWindow.getInstance().showFindDialog();
	}
	
	@Override
	public ToolItem createToolItem(ToolBar toolBar) {
		
		// The base class builds the item; only the text is replaced.
		ToolItem ti = super.createToolItem(toolBar);
		ti.setText("Find value");
		return ti;
	}
}
