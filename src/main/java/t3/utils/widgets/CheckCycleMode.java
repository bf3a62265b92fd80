package t3.utils.widgets;

import app.utils.TriState;

/**
 * How a tri-state checkbox advances on each click.
 */
public enum CheckCycleMode {

  // toggles between false and true; the middle state goes to false
  Gmail,

  // cycle through all three
  Cycle;


  /**
   * Gmail: FALSE to TRUE, anything else to FALSE. Cycle: FALSE to MIDDLE to TRUE to FALSE. A null
   * state goes to FALSE.
   */
  TriState next (TriState tri) {


    if (this == Gmail) {
      if (tri == TriState.FALSE) {
        return TriState.TRUE;
      } else if (tri == TriState.MIDDLE) {
        return TriState.FALSE;
      } else {
        return TriState.FALSE;
      }
    }
    else if (this == Cycle) {
      if (tri == TriState.FALSE) {
        return TriState.MIDDLE;
      } else if (tri == TriState.MIDDLE) {
        return TriState.TRUE;
      }
      else {
        return TriState.FALSE;
      }
    }

    return TriState.FALSE;
  }
}
