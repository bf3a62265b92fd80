/*
 * SWT composite that only passes its parent and style to Composite.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.widgets.Composite;

public class ContainerComposite extends Composite {

    public ContainerComposite(Composite parent, int style) {
        super(parent, style);
    }
}
