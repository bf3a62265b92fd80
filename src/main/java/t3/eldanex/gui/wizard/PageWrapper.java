/*
 * Adapts a PageView into a JFace wizard page whose navigation the owning WizardModel decides. The
 * view is built only when the page control is created. After that, visibility changes drive the
 * model: showing the page asks the model to activate it, which extends or rewinds the history and
 * loads the model into the view. Hiding the page asks the model to persist the view's edits into
 * its model copy. The previous and next pages are computed by the model on every request.
 */
package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class PageWrapper extends BaseWizardPage {
    final PageFactory factory;
    public Serializable model = null;
    public WizardState state = null;
    public PageView page = null;
    final WizardModel owner;

    PageWrapper(WizardModel owner, PageFactory factory) {
        super("");
        this.owner = owner;
        Preconditions.checkNotNull(factory);
        this.factory = factory;
    }

    @Override
    public void createPageControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(GridLayoutBuilder.create().columns(1).build());
        control.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
        // Until this runs, page stays null, so setVisible skips activation and persistence, and
        // getTitle falls back to the base title.
        page = factory.createPage(owner.pageContext, control, owner.controller);
        setTitle(page.getTitle());
        control.layout(true, true);
        setControl(control);
    }

    @Override
    public void setVisible(boolean visible) {
        if (page != null) {
            if (visible) {
                // Activation is deferred to the UI event loop.
                Display.getDefault().asyncExec(() -> {
                    owner.activatePage(this);
                });
            } else {
                // Hiding saves the view's edits into this page's model synchronously, so the
                // asynchronously activated next page clones the updated model.
                owner.persistPage(this);
            }
        }
        super.setVisible(visible);
    }

    @Override
    public String getTitle() {
        return page != null ? page.getTitle() : super.getTitle();
    }

    @Override
    public boolean isPageComplete() {
        return true;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return owner.previousPage(this);
    }

    @Override
    public IWizardPage getNextPage() {
        return owner.nextPage(this);
    }

    @Override
    public String toString() {
        return "" + factory;
    }
}
