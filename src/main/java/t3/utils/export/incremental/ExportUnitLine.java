/*
 * Leaf tree node for one line of a multi-line unit's query text, shown under its ExportUnitNode
 * parent. Only the label carries content. Detail, kind, location, status and format are null or
 * empty, the node is never stale, and it always reports itself as a leaf.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.viewers.StyledString;

public class ExportUnitLine implements ExportTreeNode {

  private String text;
  /**
   * Back reference to the unit node whose query text produced this line.
   */
  private ExportUnitNode parent;

  public ExportUnitLine(String text, ExportUnitNode parent) {
    this.text = text;
    this.parent = parent;
  }

  public String getText() {
    return this.text;
  }

  @Override
  public String getLabel() {
    return this.text;
  }

  @Override
  public StyledString getStyledLabel() { return new StyledString(this.text); }

  @Override
  public String getDetail() {
    return null;
  }

  @Override
  public String getKind() {
    return null;
  }

  @Override
  public String getLocation() {
    return null;
  }

  @Override
  public String getStatusText() {
    return null;
  }

  @Override
  public StyledString getStatusStyledText() {
    return new StyledString();
  }

  @Override
  public String getFormatName() {
    return null;
  }

  public ExportUnitNode getParent() {
    return this.parent;
  }

  @Override
  public boolean isStale() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }
}
