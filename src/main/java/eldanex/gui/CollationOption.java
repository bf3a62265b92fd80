package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;

/**
 * One row of the collation panel: a label and a dropdown whose choice sets one key of the collation
 * document ("" leaves the key out).
 */
class CollationOption
{
	final String key;
	final Label label;
	final Combo combo;
	private final List<Object> values = new ArrayList<>();

	/**
	 * The options' iteration order becomes the dropdown order. Items and values stay parallel, so
	 * an index picks both.
	 */
	CollationOption(CollationOptionsComposite owner, Composite parent, String text, String key, Map<String, ?> options, String stateKey)
	{
		this.key = key;
		label = new Label(parent, SWT.NONE);
		label.setText(text);
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
		options.forEach((name, value) -> {
			combo.add(name);
			values.add(value);
		});
		combo.addListener(SWT.Selection, e -> {
			Object value = getDocumentValue();
			// Null or "" removes the key, so the document holds only the keys that are set.
			// Listeners are notified before the change is marked.
			if (value == null || "".equals(value))
			{
				owner.collationDocument.remove(key);
			}
			else
			{
				owner.collationDocument.put(key, value);
			}
			owner.notifyDocumentListeners();
			owner.markChanged();
		});
		combo.addListener(SWT.FocusIn, e -> owner.fireOverallFocus());
	}

	/**
	 * The position of the choice in the dropdown (-1 for none), as the session keeps it.
	 */
	Integer getValue()
	{
		return combo.getSelectionIndex();
	}

	Object getDocumentValue()
	{
		int index = combo.getSelectionIndex();
		return index < 0 ? null : values.get(index);
	}

	/**
	 * Selects the entry of the value; a missing value selects "(not set)" where the row has it.
	 */
	void select(Object value)
	{
		// Null is looked up as "". Matching uses equals, so a value's type must match its option:
		// Integer 1 does not select Long 1. No match clears the choice.
		int index = values.indexOf(value == null ? "" : value);
		if (index < 0)
		{
			combo.deselectAll();
		}
		else
		{
			combo.select(index);
		}
	}

	void setEnabled(boolean enabled)
	{
		label.setEnabled(enabled);
		combo.setEnabled(enabled);
	}
}
