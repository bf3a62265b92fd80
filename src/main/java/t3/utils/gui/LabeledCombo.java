/*
 * Keeps a list of values parallel to the combo's items, so item i always shows the labeler's text
 * for values.get(i), and selection is mapped through the index in both directions. setItems
 * replaces both lists together and then reselects. The enum factory lists constants in declaration
 * order, and the several listener methods all register the same Selection hook, which hands over
 * the selected value.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo whose items are values, each shown under the label its labeler gives.
 */
public class LabeledCombo<T> extends Composite {

	private final Combo combo;
	private final Function<T, String> labeler;
	/**
	 * This is the editor's own list: setItems copies the given values into it.
	 */
	private final List<T> values = new ArrayList<>();

	public LabeledCombo(Composite parent, Function<T, String> labeler) {
		// Starts with no items and nothing selected.
		this(parent, new ArrayList<>(), null, labeler);
	}

	public LabeledCombo(Composite parent, List<T> values, T selected, Function<T, String> labeler) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.labeler = labeler;
		combo = new Combo(this, SWT.READ_ONLY);
		setItems(values, selected);
	}

	/**
	 * A combo of all constants of an enum.
	 */
	public static <E> LabeledCombo<E> create(Composite parent, Class<E> type, E selected, Function<E, String> labeler) {
		// The values are listed in declaration order, so the first constant is item 0.
		return new LabeledCombo<>(parent, Arrays.asList(type.getEnumConstants()), selected, labeler);
	}

	public void setItems(List<T> newValues, T selected) {
		values.clear();
		values.addAll(newValues);
		combo.setItems(values.stream().map(labeler).toArray(String[]::new));
		// Reselecting after the reload matters because replacing the items would otherwise leave
		// the old index pointing at a different value.
		setSelectedItem(selected);
	}

	public void setSelectedItem(T value) {
		// The index is found with equals. A null or absent value clears the selection, and with
		// duplicate values the first one is selected.
		int index = values.indexOf(value);
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
	}

	/**
	 * The selected value, or null when none is selected.
	 */
	public T getSelection() {
		int index = combo.getSelectionIndex();
		return index >= 0 ? values.get(index) : null;
	}

	public T getSelectedValue() {
		return getSelection();
	}

	/**
	 * The listener gets the value the user selects.
	 */
	public void addSelectionListener(Consumer<T> listener) {
		// The value is read at the time of the event, so the listener gets the new selection, or
		// null if there is none.
		combo.addListener(SWT.Selection, e -> listener.accept(getSelection()));
	}

	public void addSelectionHandler(Consumer<T> listener) {
		addSelectionListener(listener);
	}

	public void addChangeListener(Consumer<T> listener) {
		addSelectionListener(listener);
	}

	public void onSelection(Consumer<T> listener) {
		addSelectionListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner combo is disabled explicitly as well as the holding composite.
		combo.setEnabled(enabled);
	}
}
