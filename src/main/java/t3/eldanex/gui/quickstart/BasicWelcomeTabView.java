/*
 * Shows a welcome title, a short help text and a checkbox bound to the Quickstart auto-open
 * setting. createContent builds this in the constructor. Reload and reset dispose every child and
 * build it again, while refresh only lays it out. getState returns a new BasicWelcomeTab on each
 * call.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The plain Quickstart view (no embedded browser): how to get started, and whether it opens at start.
 */
public class BasicWelcomeTabView extends DataTabFolder {

	public static BasicWelcomeTabView create(Composite parent) {
		return new BasicWelcomeTabView(parent);
	}

	BasicWelcomeTabView(BasicWelcomeTab state, TabContext context) {
		// The parent comes from the context under "parent"; the passed state is not read.
		this((Composite) context.get("parent"));
	}

	protected BasicWelcomeTabView(Composite parent) {
		super(parent, SWT.NONE);
		setTitle("Quickstart");
		setLayout(GridLayoutBuilder.create().margins(20, 20).build());
		createContent();
	}

	private void createContent() {
		Label title = new Label(this, SWT.NONE);
		title.setText("Welcome");
		title.setFont(FontFactory.createFont(FontIds.DIALOG_TITLE_DESCRIPTION_FONT, getDisplay()));
		Label text = new Label(this, SWT.WRAP);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		text.setText("Connect to a server with File > Connect, then open its databases and collections in the connection tree.\n"
				+ "Tabs can be dragged, split and opened in a window of their own from their context menu; "
				+ "they are opened again at the next start.");
		Button autoOpen = new Button(this, SWT.CHECK);
		autoOpen.setText("Show Quickstart at start");
		autoOpen.setSelection(AppSettings.getInstance().isQuickstartAutoOpen());
		// The setting is written on each toggle.
		autoOpen.addListener(SWT.Selection, e -> AppSettings.getInstance().setQuickstartAutoOpen(autoOpen.getSelection()));
	}

	@Override
	public SettingsMap getState() {
		return new BasicWelcomeTab();
	}

	@Override
	public void refreshContent() {
		layout(true, true);
	}

	@Override
	public void reloadContent() {
		// Old children go first so the rebuilt labels and checkbox replace them rather than stack
		// below.
		for (Control child : getChildren())
			child.dispose();
		createContent();
		layout(true, true);
	}

	@Override
	public void resetContent() {
		reloadContent();
	}
}
