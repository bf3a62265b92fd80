/*
 * Shows the AI helper conversation in a vertically scrolling panel, one composite per message. The
 * items list is the model: setItems and refreshItems rebuild every child from it. addItem appends
 * a single message, scrolls to the bottom and notifies onChange. Size changes always go through
 * updateSize, which measures the content at the current client width.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.markdown.render.MarkdownRenderer;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The AI helper's conversation: a header (the source), the questions and the answers rendered from markdown,
 * and a busy line while an answer is awaited.
 */
class ConversationView extends Composite {

	/**
	 * Run by addItem only; setItems and refreshItems do not call it.
	 */
	private final Runnable onChange;
	private final StyledText header;
	private final ScrolledComposite scroller;
	private final Composite itemsArea;
	private final Label busyLabel;
	/**
	 * getItems returns this list itself. Changes made through it show only after refreshItems.
	 */
	private final List<ChatMessage> items = new ArrayList<>();

	ConversationView(Composite parent, Runnable onChange, Consumer callback, Object caller) {
		super(parent, SWT.NONE);
		this.onChange = onChange;
		setLayout(GridLayoutBuilder.fillDefaults().build());
		header = new StyledText(this, SWT.READ_ONLY | SWT.SINGLE);
		header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		// With no caret, the read-only header looks like a label while its text can still be
		// selected.
		header.setCaret(null);
		scroller = new ScrolledComposite(this, SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		scroller.setExpandHorizontal(true);
		// Expanding fills the viewport. The minimum size set in updateSize decides when the
		// vertical scroll bar appears.
		scroller.setExpandVertical(true);
		itemsArea = new Composite(scroller, SWT.NONE);
		itemsArea.setLayout(GridLayoutBuilder.fillDefaults().margins(6, 6).build());
		scroller.setContent(itemsArea);
		// Wrapped text changes height with width, so every resize measures the content again.
		scroller.addListener(SWT.Resize, event -> updateSize());
		busyLabel = new Label(this, SWT.NONE);
		busyLabel.setText("Waiting for the answer...");
		busyLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		// Excluding the busy line from layout means it takes no space until an answer is awaited.
		setBusy(false);
	}

	void setHeaderVisible(boolean visible) {
		header.setVisible(visible);
		((org.eclipse.swt.layout.GridData) header.getLayoutData()).exclude = !visible;
		// The exclude flag only takes effect once the layout runs again.
		layout(true, true);
	}

	/**
	 * Shows the source line; it makes the header visible.
	 */
	void setHeader(StyledString text) {
		header.setText(text.getString());
		// The style ranges index into the same string that was just set, so they must come from
		// the same StyledString.
		header.setStyleRanges(text.getStyleRanges());
		setHeaderVisible(true);
	}

	void setSpacing(int spacing) {
		((GridLayout) itemsArea.getLayout()).verticalSpacing = spacing;
		// Without this layout, the new spacing would not show until the next resize.
		itemsArea.layout(true, true);
	}

	void setBusy(boolean busy) {
		busyLabel.setVisible(busy);
		((org.eclipse.swt.layout.GridData) busyLabel.getLayoutData()).exclude = !busy;
		layout(true, true);
	}

	List<ChatMessage> getItems() {
		return items;
	}

	void setItems(List<ChatMessage> messages) {
		items.clear();
		// The messages are copied into items, so later changes to the passed list are not shown.
		items.addAll(messages);
		refreshItems();
	}

	void addItem(ChatMessage message) {
		items.add(message);
		showItem(message);
		updateSize();
		// Setting the origin to the full content height scrolls to the newest message; the
		// scroller limits it to the largest origin possible.
		scroller.setOrigin(0, itemsArea.getSize().y);
		onChange.run();
	}

	/**
	 * Builds the shown messages again, e.g. after the theme or settings changed.
	 */
	void refreshItems() {
		for (Control child : itemsArea.getChildren()) {
			// Old children are disposed first; otherwise every message would appear twice after a
			// rebuild.
			child.dispose();
		}
		items.forEach(this::showItem);
		updateSize();
	}

	private void showItem(ChatMessage message) {
		Composite item = new Composite(itemsArea, SWT.NONE);
		item.setLayout(GridLayoutBuilder.fillDefaults().build());
		item.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		Label who = new Label(item, SWT.NONE);
		who.setText(message.isQuestion() ? "You" : "AI Helper");
		who.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
		// Questions are shown as plain wrapped text, while answers go through the markdown
		// renderer.
		if (message.isQuestion()) {
			Label text = new Label(item, SWT.WRAP);
			text.setText(message.getText());
			text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		} else {
			MarkdownRenderer.forComposite(item).build().render(item, message.getText());
		}
	}

	private void updateSize() {
		int width = scroller.getClientArea().width;
		// Measuring at the client width gives wrapped labels their real height, and that height
		// becomes the scroll minimum.
		scroller.setMinSize(itemsArea.computeSize(width, SWT.DEFAULT));
		itemsArea.layout(true, true);
	}
}
