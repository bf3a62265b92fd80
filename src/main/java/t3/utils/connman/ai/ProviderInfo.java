package t3.utils.connman.ai;

/**
 * The services the AI helper can send its prompts to.
 */
public enum ProviderInfo {
	OPENAI("OpenAI"),
	AZURE_OPENAI("Azure OpenAI");

	/**
	 * The service's name as written, apart from the constant name.
	 */
	private final String providerName;

	ProviderInfo(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderName() {
		return providerName;
	}
}
