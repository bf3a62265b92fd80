/*
 * Shows a task's target as a read-only single-line styled label beside a push button in a
 * two-column grid. The button runs the caller's select action, and its text comes from the current
 * mode. Each refresh reads the label text from the supplier and builds the tooltip from the given
 * item label. Local selections dropped on the label go to the drop consumer as a list of the
 * selected elements.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ItemLabel;

/**
 * Shows the target (connection) of a task with a button to select or change it; connection tree nodes can also be
 * dropped on it.
 */
public class TargetSelector extends Composite {

	private final Supplier<StyledString> labelSupplier;
	private final StyledText label;
	private final Button button;
	/**
	 * The item label from the last refresh; it stays null until refresh is first called, which
	 * isEmpty counts as no target.
	 */
	private ItemLabel itemLabel;

	public TargetSelector(Composite parent, TargetSelectorMode mode, Supplier<StyledString> labelSupplier, Runnable onSelect,
			Consumer<List<?>> onDrop) {
		super(parent, SWT.NONE);
		this.labelSupplier = labelSupplier;
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label = new StyledText(this, SWT.READ_ONLY | SWT.SINGLE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Giving the text the composite's background makes the read-only field look like a plain
		// label rather than an input.
		label.setBackground(getBackground());
		button = new Button(this, SWT.PUSH);
		button.addListener(SWT.Selection, e -> onSelect.run());
		// This must come after the button is created, because setMode writes the button's text and
		// lays out again.
		setMode(mode);
		DropTarget drop = new DropTarget(label, DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE);
		drop.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		drop.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				// Only structured selections are passed on; any other dropped selection is
				// ignored.
				if (LocalSelectionTransfer.getTransfer().getSelection() instanceof IStructuredSelection) {
					onDrop.accept(((IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection()).toList());
				}
			}
		});
	}

	public void setMode(TargetSelectorMode mode) {
		button.setText(mode.getButtonText());
		layout(true);
	}

	/**
	 * Shows the current target: the text of the label supplier, with what is missing or the connection as tooltip.
	 */
	public void refresh(ItemLabel itemLabel) {
		this.itemLabel = itemLabel;
		StyledString text = labelSupplier.get();
		label.setText(text.getString());
		label.setStyleRanges(text.getStyleRanges());
		String missing = itemLabel.getMissingMessage();
		// The missing message takes priority; otherwise the connection tooltip is shown, with "
		// (read-only)" appended when the item is locked.
		label.setToolTipText(missing != null ? missing
				: itemLabel.isLocked() ? itemLabel.getConnectionTooltip() + " (read-only)" : itemLabel.getConnectionTooltip());
		layout(true);
	}

	/**
	 * Whether no target is shown.
	 */
	public boolean isEmpty() {
		// This is true before the first refresh and whenever the last item label reports something
		// missing.
		return itemLabel == null || itemLabel.getMissingMessage() != null;
	}

	public String getText() {
		return label.getText();
	}
}
