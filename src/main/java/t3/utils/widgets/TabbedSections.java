package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder whose tabs are sections: each holds one control, and the first one added is shown
 * until another is chosen.
 */
public class TabbedSections extends CTabFolder {

  public TabbedSections(Composite parent, int style) {
    super(parent, style);
  }

  public TabbedSections(Composite parent, boolean border) {
    this(parent, border ? SWT.BORDER : SWT.NONE);
  }

  public CTabItem addTab(String text, Control control) {
    CTabItem item = new CTabItem(this, SWT.NONE);
    item.setText(text);
    item.setControl(control);
    // Only the first tab added selects itself; later tabs leave the current selection alone.
    if (getSelectionIndex() < 0) {
      setSelection(item);
    }
    return item;
  }

  public CTabItem addTabWithToolTip(String text, String toolTip, Control control) {
    CTabItem item = addTab(text, control);
    item.setToolTipText(toolTip);
    return item;
  }

  /**
   * addSection and addPage behave exactly like addTab.
   */
  public CTabItem addSection(String text, Control control) {
    return addTab(text, control);
  }

  public CTabItem addPage(String text, Control control) {
    return addTab(text, control);
  }

  /**
   * Selects the tab that holds the control; nothing changes when no tab holds it.
   */
  public void showSection(Control control) {
    // Controls match by identity, and the first tab holding the control wins.
    for (CTabItem item : getItems()) {
      if (item.getControl() == control) {
        setSelection(item);
        return;
      }
    }
  }
}
