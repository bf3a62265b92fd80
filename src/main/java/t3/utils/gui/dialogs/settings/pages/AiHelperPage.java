/*
 * Lays out a two-column grid of labels and inputs for the AI helper's provider, endpoint, API key
 * and model, plus a full-width check box about rescanning prompt data. Each label and the check
 * box text are registered for the settings search. loadValues fills the controls from
 * AiSettingsStore and AppSettings. saveValues writes them as trimmed strings under aiHelper keys
 * in AppSettings.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.ai.ProviderInfo;
import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.settings.stores.AiSettingsStore;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the AI helper: the service it asks (provider, endpoint for Azure OpenAI, API key, model or
 * deployment) and whether it scans the data it may use in prompts again when it opens or its source changes.
 */
public class AiHelperPage extends SettingsPanel {

	private Button scanCheck;
	private Combo providerCombo;
	private Text endpointText;
	private Text apiKeyText;
	private Text modelText;

	public AiHelperPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).numColumns(2).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		addLabel("Provider:");
		providerCombo = new Combo(contentComposite, SWT.READ_ONLY);
		// Items are added in ProviderInfo order, so a combo index equals the provider's ordinal;
		// loadValues and saveValues both rely on this.
		for (ProviderInfo provider : ProviderInfo.values()) {
			providerCombo.add(provider.getProviderName());
		}
		endpointText = addField("Endpoint:");
		apiKeyText = addField("API key:");
		// Masks the key as it is typed and shown.
		apiKeyText.setEchoChar('*');
		modelText = addField("Model or deployment:");
		String text = "Scan the data used in prompts again when the AI helper opens or its source changes";
		scanCheck = new Button(contentComposite, SWT.CHECK);
		scanCheck.setText(text);
		scanCheck.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		addSearchableText(() -> new Pair<>(text, scanCheck));
	}

	private void addLabel(String text) {
		Label label = new Label(contentComposite, SWT.NONE);
		label.setText(text);
		addSearchableText(() -> new Pair<>(text, label));
	}

	private Text addField(String text) {
		// The label takes the first column and the field, grabbing the spare width, takes the
		// second.
		addLabel(text);
		Text field = new Text(contentComposite, SWT.BORDER);
		field.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return field;
	}

	@Override
	protected void loadValues() {
		AiSettingsStore settings = AiSettingsStore.getInstance();
		providerCombo.select(settings.getProvider().ordinal());
		endpointText.setText(settings.getEndpoint());
		apiKeyText.setText(settings.getApiKey());
		modelText.setText(settings.getModel());
		scanCheck.setSelection(AppSettings.getInstance().isEnabled());
	}

	@Override
	public void saveValues() {
		// Maps the selected index back to its enum constant and stores that constant's name.
		AppSettings.getInstance().set("aiHelper.provider", ProviderInfo.values()[providerCombo.getSelectionIndex()].name());
		AppSettings.getInstance().set("aiHelper.endpoint", endpointText.getText().trim());
		AppSettings.getInstance().set("aiHelper.apiKey", apiKeyText.getText().trim());
		AppSettings.getInstance().set("aiHelper.model", modelText.getText().trim());
		// Stored as the text "true" or "false".
		AppSettings.getInstance().set("aiHelper.scanPromptData", String.valueOf(scanCheck.getSelection()));
	}
}
