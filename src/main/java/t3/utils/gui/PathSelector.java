/*
 * Lays out a path text and a Browse button in two columns; the builder decides only whether the
 * text is editable, and it is read-only unless told otherwise. Every modification of the text is
 * forwarded to all listeners in the order they were added, starting with the builder's onChange.
 * This covers typing, setPath or clearPath, and a path filled in by Browse. Browse asks the
 * supplier for a path and ignores null, so a cancelled dialog leaves the path as it was.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A path field with a Browse button that asks the path supplier (e.g. a file dialog) for a path; listeners hear
 * every change of the path.
 */
public class PathSelector extends Composite {

	private final Text pathText;
	private final List<Consumer<String>> listeners = new ArrayList<>();

	private PathSelector(Composite parent, Consumer<String> onChange, Supplier<String> pathSupplier, boolean editable) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(5, 0).create());
		pathText = new Text(this, SWT.BORDER);
		pathText.setEditable(editable);
		pathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		Button browse = new Button(this, SWT.PUSH);
		browse.setText("Browse...");
		// Added first, so onChange hears each change before any listener added later.
		listeners.add(onChange);
		// Each listener gets the whole current text, not just the edit that was made.
		pathText.addModifyListener(e -> listeners.forEach(l -> l.accept(pathText.getText())));
		browse.addListener(SWT.Selection, e -> {
			String path = pathSupplier.get();
			// A null from the supplier leaves the field, and so the listeners, untouched.
			if (path != null) {
				pathText.setText(path);
			}
		});
	}

	public static Builder builder(Composite parent, Consumer<String> onChange, Supplier<String> pathSupplier) {
		return new Builder(parent, onChange, pathSupplier);
	}

	public String getPath() {
		return pathText.getText();
	}

	public void setPath(String path) {
		// Null is shown as an empty field; either way the listeners are told.
		pathText.setText(path == null ? "" : path);
	}

	public void clearPath() {
		pathText.setText("");
	}

	public void addPathChangeListener(Consumer<String> listener) {
		// A listener added here hears only changes made after this call.
		listeners.add(listener);
	}

	/**
	 * Sets up a path selector.
	 */
	public static final class Builder {
		private final Composite parent;
		private final Consumer<String> onChange;
		private final Supplier<String> pathSupplier;
		/**
		 * Defaults to false, so the path can then change only through Browse, setPath or
		 * clearPath.
		 */
		private boolean editable;

		private Builder(Composite parent, Consumer<String> onChange, Supplier<String> pathSupplier) {
			this.parent = parent;
			this.onChange = onChange;
			this.pathSupplier = pathSupplier;
		}

		public Builder editable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public PathSelector build() {
			return new PathSelector(parent, onChange, pathSupplier, editable);
		}
	}
}
