package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A single-line text field that keeps the native look under any theme. It is made with an original text, which
 * the empty field shows as its hint.
 */
public class NonThemedWidget extends Text {

	private final String originalText;

	public NonThemedWidget(Composite parent, String originalText) {
		this(parent, originalText, SWT.BORDER);
	}

	public NonThemedWidget(Composite parent, String originalText, int style) {
		// SINGLE is always added to the caller's style.
		super(parent, SWT.SINGLE | style);
		this.originalText = originalText;
		// The original text serves only as the hint; the field itself starts empty.
		setMessage(originalText);
	}

	/**
	 * Left empty so Text can be subclassed, which SWT otherwise rejects with an error.
	 */
	@Override
	protected void checkSubclass() {
	}

	public String getOriginalText() {
		return originalText;
	}

	/**
	 * The typed text, empty when nothing is typed.
	 */
	public Optional<String> getOptionalText() {
		String text = getText();
		// An empty field gives an empty Optional; whitespace counts as text.
		return text.isEmpty() ? Optional.empty() : Optional.of(text);
	}

	public Optional<String> getTextOptional() {
		return getOptionalText();
	}

	public Optional<String> getFilterText() {
		return getOptionalText();
	}

	public Text getTextControl() {
		return this;
	}

	public void clearText() {
		setText("");
	}

	public void addChangeListener(Runnable listener) {
		// Modify fires on every change, whether typed or set by setText, including clearText.
		addModifyListener(e -> listener.run());
	}

	public void onChange(Runnable listener) {
		addChangeListener(listener);
	}

	public void setChangeListener(Runnable listener) {
		addChangeListener(listener);
	}

	public void addFilterListener(FilterChangeListener listener) {
		addModifyListener(e -> listener.filterChanged());
	}
}
