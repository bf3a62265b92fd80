package t3.eldanex.gui.input;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import eldanex.gui.MenuUtils;

/**
 * Something whose text is run as a prompt (the AI helper's question): the context menu of its text offers
 * Run Prompt.
 */
public interface PromptTab {

  /**
   * Runs the prompt when it can be run.
   */
  interface PromptEditor {

    boolean canRun();

    void run();
  }

  PromptEditor getEditor();

  /**
   * Gives the control a context menu built anew each time it opens, with Run Prompt.
   */
  default void addRunPromptMenu(Control control) {
    Menu menu = new Menu(control);
    menu.addMenuListener(new MenuAdapter() {
      @Override
      public void menuShown(MenuEvent e) {
        // Empties the menu each time it opens so items are not added twice. This listener is added
        // first, so SWT calls it before the one that adds Run Prompt.
        MenuUtils.clear(menu);
      }
    });
    // Gets the tab and the menu it fills.
    menu.addMenuListener(new RunPromptMenuListener(this, menu));
    control.setMenu(menu);
  }
}
