package eldanex.gui;

/**
 * Whether a {@link TargetSelector} asks for a first target or offers to change the one it shows.
 */
public enum TargetSelectorMode {
	/**
	 * Each constant carries the text that setMode puts on the selector's button.
	 */
	SELECT_TARGET("Select..."), CHANGE_TARGET("Change...");

	private final String buttonText;

	TargetSelectorMode(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getButtonText() {
		return buttonText;
	}
}
