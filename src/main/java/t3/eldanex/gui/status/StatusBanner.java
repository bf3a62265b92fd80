/*
 * Shows a warning icon beside a label with the current messages, one per kind. It lays the parent
 * out again whenever a message changes or the banner is shown or hidden, so the grid gives up or
 * takes back the banner's row.
 */
package t3.eldanex.gui.status;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A line of messages above a view, one per kind, with a warning icon. A hidden banner takes no
 * space in its parent's grid.
 */
public class StatusBanner extends Composite {
	/**
	 * EnumMap joins the messages in the enum's declaration order, whatever order they were set in;
	 * showing a kind that already has a message replaces it.
	 */
	private final Map<StatusKind, String> messages = new EnumMap<>(StatusKind.class);
	private final Label text;

	public StatusBanner(Composite parent, int style, boolean wrap) {
		super(parent, style);
		setLayout(GridLayoutBuilder.compact().columns(2).margins(5, 5).build());
		setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		Label icon = new Label(this, SWT.NONE);
		icon.setImage(ColorPalette.getImage(IconKey.Warning));
		icon.setLayoutData(GridDataBuilder.fill().align(SWT.BEGINNING, SWT.BEGINNING).build());
		text = new Label(this, wrap ? SWT.WRAP : SWT.NONE);
		text.setLayoutData(GridDataBuilder.fill().grab(true, false).hint(100, -1).build());
	}

	public void showMessage(StatusKind kind, String message) {
		messages.put(kind, message);
		showMessages();
	}

	public void clearMessage(StatusKind kind) {
		messages.remove(kind);
		showMessages();
	}

	private void showMessages() {
		// With no messages left the label becomes empty, but the banner stays visible until
		// setVisible(false).
		text.setText(String.join("\n", messages.values()));
		// Lays out all descendants again because the label's height changes with the number of
		// joined lines.
		getParent().layout(true, true);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		((GridData) getLayoutData()).exclude = !visible;
		getParent().layout(true, true);
	}
}
