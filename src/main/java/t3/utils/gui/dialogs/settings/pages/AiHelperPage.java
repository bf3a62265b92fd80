package t3.utils.gui.dialogs.settings.pages;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the AI helper: whether it scans the data it may use in prompts again when it opens or its
 * source changes.
 */
public class AiHelperPage extends SettingsPanel {

	private Button scanCheck;

	public AiHelperPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		String text = "Scan the data used in prompts again when the AI helper opens or its source changes";
		scanCheck = new Button(contentComposite, SWT.CHECK);
		scanCheck.setText(text);
		addSearchableText(() -> new Pair<>(text, scanCheck));
	}

	@Override
	protected void loadValues() {
		scanCheck.setSelection(AppSettings.getInstance().isEnabled());
	}

	@Override
	public void saveValues() {
		AppSettings.getInstance().set("aiHelper.scanPromptData", String.valueOf(scanCheck.getSelection()));
	}
}
