/*
 * Hosts the wizard in a dialog sized by DPI-scaled width and height, and sets the application
 * window images as the default for all windows. Its methods let the navigator press next, finish
 * or cancel.
 */
package t3.eldanex.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

import app.utils.AppEnvironment;
import t3.utils.gui.wizard.BaseWizardDialog;
import t3.utils.widgets.DisplayDpi;

class WizardDialog extends BaseWizardDialog {
    final WizardModel owner;

    public WizardDialog(WizardModel owner, WizardHost host, int width, int height) {
        super(null, host);
        this.owner = owner;

        List<Image> images = new ArrayList<>();
        AppEnvironment.addWindowImages(images);
        Window.setDefaultImages(images.toArray(new Image[0]));

        setPreferredSize(
                DisplayDpi.scaleX(width),
                DisplayDpi.scaleY(height));
    }

    public void goNext() {
        pressNext();
    }

    public void finishWizard() {
        pressFinish();
    }

    public void cancel() {
        cancelPressed();
    }

    @Override
    protected boolean isFinishEnabled() {
        // Until the current page has a state, the base rule decides. Afterwards finish is enabled
        // by canFinish or by the page's recorded state being terminal.
        if (((PageWrapper) getCurrentPage()).state == null) {
            return super.isFinishEnabled();
        } else {
            return canFinish() || ((PageWrapper) getCurrentPage()).state.isTerminal();
        }
    }
}
