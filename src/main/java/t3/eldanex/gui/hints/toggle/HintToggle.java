package t3.eldanex.gui.hints.toggle;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Link;

/**
 * Shows the on/off state of an option in a link that toggles it.
 */
public final class HintToggle {

	private HintToggle() {
	}

	/**
	 * @return refreshes the link text from the option's current state
	 */
	public static Runnable bind(Link link, BooleanSupplier state) {
		return () -> {
			// The runnable may outlive the link; a disposed link is skipped rather than throwing.
			if (!link.isDisposed()) {
				link.setText(state.getAsBoolean() ? "<a>Turn off</a>" : "<a>Turn on</a>");
				link.getParent().layout(true);
			}
		};
	}
}
