package t3.utils.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Hands the text and image of an element to the wrapped label provider.
 */
public class LabelProviderWrapper {

  /**
   * All text and image requests go straight to this provider; the wrapper adds nothing of its own.
   */
  private final ColumnLabelProvider provider;

  public LabelProviderWrapper(ColumnLabelProvider provider) {
    this.provider = provider;
  }

  public String getText(Object element) {
    return provider.getText(element);
  }

  public Image getImage(Object element) {
    return provider.getImage(element);
  }
}
