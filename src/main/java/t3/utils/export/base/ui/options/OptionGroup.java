package t3.utils.export.base.ui.options;

import org.eclipse.swt.widgets.Composite;

/**
 * A group of {@link OptionButton}s of which one is selected.
 */
public class OptionGroup extends Composite {

	public OptionGroup(Composite parent, int style) {
		super(parent, style);
	}
}
