/*
 * Builds a page's view inside a parent composite, using the shared context and controller.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface PageFactory {
    PageView createPage(Object pageContext, Composite parent, WizardController controller);
}
