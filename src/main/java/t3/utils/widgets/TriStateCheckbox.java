/*
 * Composite wrapping one SWT check button that shows a three-valued state, drawing MIDDLE as a
 * checked, grayed box. The button carries a CheckState selection listener built on this widget.
 * toggle advances the state through the current CheckCycleMode, redraws, then passes the new state
 * to every registered Consumer. setState redraws but notifies nobody.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import app.utils.TriState;

public class TriStateCheckbox extends Composite {


  private Button checkBox;
  /**
   * Starts FALSE in Gmail mode, so by default a toggle only flips between unchecked and checked,
   * and MIDDLE is reachable only through setState.
   */
  private TriState state = TriState.FALSE;
  private CheckCycleMode mode = CheckCycleMode.Gmail;
  private List listeners = new ArrayList<>();


  public TriStateCheckbox(Composite parent) {
    super(parent, SWT.NONE);


    setLayout(GridLayoutBuilder.fillDefaults()
        .margins(0, 0).extendedMargins(0, Platform.isLinux() ? 5 : 0, 0, 0)
        .spacing(0, 0).numColumns(1).create());

    this.checkBox = new Button(this, SWT.CHECK);

    // center horizontally if there's room
    checkBox.setLayoutData(GridDataBuilder.swtDefaults()
        .grab(true, false)
        .align(SWT.CENTER, SWT.CENTER).create());

    checkBox.addSelectionListener(new CheckState(this));

    updateView();
  }

  /**
   * Null consumers are ignored, so toggle never calls a null listener.
   */
  public void addListener(Consumer consumer) {

    if (consumer != null) {
      listeners.add(consumer);
    }
  }


  /**
   * A null state matches no branch, so the button keeps its previous look.
   */
  private void updateView() {

    if (state == TriState.FALSE) {
      this.checkBox.setSelection(false);
      this.checkBox.setGrayed(false);
    }
    else if (state == TriState.MIDDLE){
      this.checkBox.setSelection(true);
      this.checkBox.setGrayed(true);
    }
    else if (state == TriState.TRUE){
      this.checkBox.setSelection(true);
      this.checkBox.setGrayed(false);
    }
  }

  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    this.checkBox.setBackground(color);
  }

  public TriState getState() {
    return state;
  }
  public void setState(TriState state) {

    this.state = state;
    updateView();
  }

  public CheckCycleMode getMode() {
    return mode;
  }

  public void setMode(CheckCycleMode mode) {
    this.mode = mode;
  }

  @Override
  public void setToolTipText(String tooltip) {
    this.checkBox.setToolTipText(tooltip);
  }

  /**
   * Example in Cycle mode: FALSE becomes MIDDLE, then TRUE, then FALSE again; in Gmail mode MIDDLE
   * goes to FALSE. Listeners are called in the order they were added.
   */
  public void toggle() {

    this.state = mode.next(this.state);
    updateView();

    for (Object obj : listeners) {

      Consumer listener = (Consumer) obj;
      listener.accept(this.state);
    }
  }

  public Button getCheckBox() {
    return checkBox;
  }
}
