package t3.eldanex.gui.input;

import org.eclipse.swt.widgets.Composite;

/**
 * The composite a tab shows that can be pinned in its tab folder.
 */
public class PinnableComposite extends Composite {

  /**
   * Style bits go to Composite as given; this class adds nothing to it.
   */
  public PinnableComposite(Composite parent, int style) {
    super(parent, style);
  }
}
