/*
 * Builds a three-column row of a hint label, a link for the hint's action and a second link;
 * callers set the texts and attach listeners to the links through the setters.
 */
package t3.eldanex.gui.hints;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * The bar under an editor with a hint text, a link that toggles the hinted option and a link to a help page.
 */
public class HintsBar extends Composite {

	private final Label hintLabel;
	private final Link hintLink;
	private final Link link;

	public HintsBar(Composite parent, Control editor, int spacing) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 2;
		layout.horizontalSpacing = spacing;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		hintLabel = new Label(this, SWT.NONE);
		hintLink = new Link(this, SWT.NONE);
		// Only this middle link takes the spare width, which pushes the third link to the right
		// edge.
		hintLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		link = new Link(this, SWT.NONE);
	}

	public void setHintText(String text) {
		hintLabel.setText(text);
		// Lays the bar out again so the label is resized to fit the new text.
		layout(true);
	}

	public Link getHintLink() {
		return hintLink;
	}

	public void addHintListener(int eventType, Listener listener) {
		hintLink.addListener(eventType, listener);
	}

	public void setLinkText(String text) {
		// Wraps the whole text in one anchor so all of it is clickable and reports to the
		// listeners added through addLinkListener.
		link.setText("<a>" + text + "</a>");
		layout(true);
	}

	public void addLinkListener(int eventType, Listener listener) {
		link.addListener(eventType, listener);
	}
}
