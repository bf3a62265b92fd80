package t3.eldanex.gui.input;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the prompt of the menu's owner when Run Prompt is selected.
 */
class OptionConverter extends SelectionAdapter {

  final RunPromptMenuListener owner;

  OptionConverter(RunPromptMenuListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Each selection runs the prompt through the owner's editor.
    owner.owner.getEditor().run();
  }
}
