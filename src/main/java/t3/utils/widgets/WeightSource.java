package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * SashForm whose sash width is scaled for the display.
 */
public class WeightSource extends SashForm {


  public WeightSource(final Composite parent, final int style) {
    super(parent, style);

    // scale the sash width for the display
    SASH_WIDTH = DisplayDpi.scale(SASH_WIDTH);
  }

}
