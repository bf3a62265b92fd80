package t3.utils.widgets;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Reads a viewer's selection.
 */
public final class SelectionUtils {

  /**
   * Static helpers only, so the constructor is private and never called.
   */
  private SelectionUtils() {
  }

  /**
   * The first selected element, or null when nothing is selected.
   */
  public static Object firstSelected(StructuredViewer viewer) {
    // Throws if the viewer is null; an empty selection gives null, not an exception.
    return viewer.getStructuredSelection().getFirstElement();
  }
}
