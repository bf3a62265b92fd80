package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The application's tab folder.
 */
public class AppTabFolder extends CTabFolder {

  public AppTabFolder(Composite parent, int style) {
    super(parent, style);
  }
}
