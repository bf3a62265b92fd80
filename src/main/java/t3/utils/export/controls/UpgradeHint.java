package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A line that invites to upgrade the edition; its link runs the given callback.
 */
public class UpgradeHint {

	public UpgradeHint(Composite parent, String benefit, Runnable onUpgrade) {
		Link link = new Link(parent, SWT.NONE);
		// The anchor makes only "Upgrade" the link. Clicking it fires Selection.
		link.setText("<a>Upgrade</a> to " + benefit + ".");
		// The link is not kept. It lives and is disposed with its parent.
		link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		link.addListener(SWT.Selection, e -> onUpgrade.run());
	}
}
