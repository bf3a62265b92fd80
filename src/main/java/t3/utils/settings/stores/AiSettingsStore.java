package t3.utils.settings.stores;

import org.eclipse.swt.SWT;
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

	private static final String PREFIX = "aiHelper.";
	private static final AiSettingsStore INSTANCE = new AiSettingsStore();

	public static AiSettingsStore getInstance() {
		return INSTANCE;
	}

	private static PropertyStore store() {
		return AppSettings.getInstance().getStore();
	}

	public ProviderInfo getProvider() {
		return ProviderInfo.valueOf(store().getString(PREFIX + "provider", ProviderInfo.OPENAI.name()));
	}

	public String getEndpoint() {
		return store().getString(PREFIX + "endpoint", "");
	}

	public String getApiKey() {
		return store().getString(PREFIX + "apiKey", "");
	}

	public String getModel() {
		return store().getString(PREFIX + "model", "gpt-4o-mini");
	}

	public boolean isLegacyMode() {
		return store().getBoolean(PREFIX + "legacyMode", false);
	}

	/**
	 * Tells the listener of each change of an AI helper setting until the owner is disposed.
	 */
	public void addListener(SettingsListener listener, Widget owner) {
		addListener(PREFIX, listener, owner);
	}

	/**
	 * Tells the listener of the changes of the settings whose keys start with the prefix until the owner is
	 * disposed.
	 */
	public static void addListener(String prefix, SettingsListener listener, Widget owner) {
		SettingsListener filtered = keys -> {
			if (keys.stream().anyMatch(key -> key.startsWith(prefix))) {
				listener.settingsChanged(keys);
			}
		};
		AppSettings.getInstance().addListener(filtered);
		owner.addListener(SWT.Dispose, event -> AppSettings.getInstance().removeListener(filtered));
	}
}
