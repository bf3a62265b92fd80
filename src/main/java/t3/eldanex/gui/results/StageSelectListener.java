/*
 * Binds one stage to one listener, and hands that stage to the controller's selectStage on every
 * selection event.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageSelectListener extends SelectionAdapter {

    final StageController controller;
    final DataItemNode stage;

    StageSelectListener(final StageController controller, final DataItemNode stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        controller.selectStage(stage);
    }
}
