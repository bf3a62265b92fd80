/*
 * Asks two sources for each row's label on every call and caches nothing, so a change in the
 * wrapper or the panel appears on the viewer's next refresh.
 */
package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.viewers.LabelProviderWrapper;

/**
 * Labels the rows of a TreeViewPanel: text and image from the wrapped provider, colours and font
 * from the panel's defaults.
 */
class TreeRowLabelProvider extends ColumnLabelProvider {

  final TreeViewPanel panel;
  final LabelProviderWrapper labels;

  TreeRowLabelProvider(TreeViewPanel panel, LabelProviderWrapper labels) {
    this.panel = panel;
    this.labels = labels;
  }

  @Override
  public String getText(Object element) {
    return labels.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    return labels.getImage(element);
  }

  /**
   * Each colour and the font are decided per element by the panel, so single rows can differ; a
   * null result leaves the viewer's own default.
   */
  @Override
  public Color getForeground(Object element) {
    return panel.getDefaultForeground(element);
  }

  @Override
  public Color getBackground(Object element) {
    return panel.getDefaultBackground(element);
  }

  @Override
  public Font getFont(Object element) {
    return panel.getDefaultFont(element);
  }
}
