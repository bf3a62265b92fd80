package t3.utils.settings.stores;

import org.eclipse.swt.widgets.Widget;

import t3.utils.connman.ai.ProviderInfo;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.SettingsListener;

/**
 * The AI helper's settings (keys {@code aiHelper.*}): the provider, its endpoint (Azure OpenAI), API key and
 * model or deployment name, and whether the helper works in legacy mode (each question alone, without the
 * conversation before it).
 */
public class AiSettingsStore {

	/**
	 * The keys sit at the store's top level with this prefix, for example "aiHelper.model";
	 * addListener watches the same prefix.
	 */
	private static final String PREFIX = "aiHelper.";
	private static final AiSettingsStore INSTANCE = new AiSettingsStore();

	public static AiSettingsStore getInstance() {
		return INSTANCE;
	}

	private static PropertyStore store() {
		return AppSettings.getInstance().getStore();
	}

	public ProviderInfo getProvider() {
		// valueOf matches case and throws IllegalArgumentException when the saved name is not a
		// ProviderInfo constant.
		return ProviderInfo.valueOf(store().getString(PREFIX + "provider", ProviderInfo.OPENAI.name()));
	}

	public String getEndpoint() {
		return store().getString(PREFIX + "endpoint", "");
	}

	public String getApiKey() {
		return store().getString(PREFIX + "apiKey", "");
	}

	public String getModel() {
		// This name is used when no model is saved.
		return store().getString(PREFIX + "model", "gpt-4o-mini");
	}

	public boolean isLegacyMode() {
		return store().getBoolean(PREFIX + "legacyMode", false);
	}

	/**
	 * Tells the listener of each change of an AI helper setting until the owner is disposed.
	 */
	public void addListener(SettingsListener listener, Widget owner) {
		// The listener hears changes to every key that starts with "aiHelper.".
		AppSettings.getInstance().addListener(PREFIX, listener, owner);
	}
}
