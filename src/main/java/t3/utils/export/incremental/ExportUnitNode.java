/*
 * Top-level tree node wrapping one export unit filter. It turns the unit's source, target and
 * format into the labels and column texts the export tree shows. A unit whose source is multi-line
 * expands into one ExportUnitLine child per line of its query text. The node also carries a
 * position index and a tab item, which callers set and read through the accessors.
 */
package t3.utils.export.incremental;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DataSource;
import t3.utils.export.source.QuerySource;
import t3.utils.export.unit.ExportUnitFilter;

public class ExportUnitNode implements ExportTreeNode {

  /**
   * Position supplied at creation; setIndex lets callers change it later.
   */
  private int index;
  private ExportUnitFilter unit;
  private CTabItem treeItem;

  public ExportUnitNode(int index, ExportUnitFilter unit) {
    this.index = index;
    this.unit = unit;
  }

  public ExportUnitFilter getUnit()
  {
    return unit;
  }

  @Override
  public String getLabel() {
    // Stale units get a " (Stale)" suffix, on both the plain label and the styled label.
    return this.unit.getSource().getLabel() + (unit.isStale() ? " (Stale)" : "");
  }

  @Override
  public StyledString getStyledLabel() {
    return this.unit.getSource().getStyledLabel().append(unit.isStale() ? " (Stale)" : "");
  }

  @Override
  public String getDetail() {
    // Collection and query sources show their query text as detail; any other source shows its
    // name.
    DataSource source = this.unit.getSource();
    if (source instanceof CollectionSource || source instanceof QuerySource) {
      return source.getQueryText();
    }

    return source.getName();
  }

  @Override
  public String getKind() {
    return this.unit.getSource().getKind();
  }

  @Override
  public String getLocation() {
    return this.unit.getSource().getLocation();
  }

  /**
   * The result depends on the target. No target gives an empty string, and a delegated target
   * defers to its delegate. A non-container target shows its name, and otherwise the container's
   * text is shown.
   */
  @Override
  public String getStatusText() {
    if (this.unit.getTarget() == null) {
      return "";
    } else if (unit.getTarget().isDelegated()) {
      return unit.getTarget().getDelegate().getStatusText();
    } else if (!unit.getTarget().isContainer()) {
      return unit.getTarget().getTargetName();
    }

    return unit.getTarget().getContainer().toString();
  }

  @Override
  public StyledString getStatusStyledText() {
    // Follows the same four cases as getStatusText but returns styled text, so a delegate's own
    // styling is kept.
    if (this.unit.getTarget() == null) {
      return new StyledString("");
    } else if (unit.getTarget().isDelegated()) {
      return unit.getTarget().getDelegate().getStatusStyledText();
    } else if (!unit.getTarget().isContainer()) {
      return new StyledString(unit.getTarget().getTargetName());
    }

    return new StyledString(unit.getTarget().getContainer().toString());
  }

  @Override
  public String getFormatName() {
    return this.unit.getFormat().getDescriptionTitle();
  }

  @Override
  public boolean hasChildren() {
    return this.unit.getSource().isMultiline();
  }

  @Override
  public List getChildren() {
    // Splits on newline only, so a query written over two lines yields two child lines.
    // Single-line sources return null, which the content provider turns into no children.
    if (this.unit.getSource().isMultiline()) {
      String text = this.unit.getSource().getQueryText();
      List<ExportUnitLine> lines = new ArrayList<>();
      for (String line : text.split("\n")) {
        lines.add(new ExportUnitLine(line, this));
      }
      return lines;
    }
    return null;
  }

  public int getIndex() {
    return index;
  }

  public CTabItem getTreeItem() {
    return treeItem;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setTreeItem(CTabItem treeItem) {
    this.treeItem = treeItem;
  }

  @Override
  public boolean isStale() {
    return unit.isStale();
  }

  @Override
  public boolean isLeaf() {
    return this.unit.isLeaf();
  }
}
