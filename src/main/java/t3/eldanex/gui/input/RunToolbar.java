/*
 * Builds a flat, right-aligned SWT tool bar. Its first push item shows the given text and the run
 * icon, and it passes its selection to a RunSelectionListener built on this object. Each later
 * addItem call appends a text-only button after it, in call order.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * A tool bar whose first button runs the runner; callers add their own items after it.
 */
class RunToolbar {

  final Runnable runner;
  private final ToolBar toolBar;

  RunToolbar(Composite parent, String runText, Runnable runner) {
    this.runner = runner;
    toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
    ToolItem run = new ToolItem(toolBar, SWT.PUSH);
    run.setText(runText);
    run.setImage(ColorPalette.getImage(IconKey.Run));
    run.addSelectionListener(new RunSelectionListener(this));
  }

  ToolBar getToolBar() {
    return toolBar;
  }

  /**
   * Each added button runs its action on every selection event and gets no image, unlike the first
   * button.
   */
  ToolItem addItem(String text, Runnable action) {
    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    item.setText(text);
    item.addListener(SWT.Selection, e -> action.run());
    return item;
  }
}
