package t3.utils.export.base.ui.options;

/**
 * The texts of an option: a title, a description and an optional note.
 */
public class OptionText {
	final String title;
	final String description;
	final String note;

	private OptionText(String title, String description, String note) {
		this.title = title;
		this.description = description;
		this.note = note;
	}

	public static Builder create(String title, String description) {
		return new Builder(title, description);
	}

	/**
	 * Builds an {@link OptionText}.
	 */
	public static class Builder {
		private final String title;
		private final String description;
		/**
		 * Starts empty, so an option without a note has an empty note rather than null.
		 */
		private String note = "";

		Builder(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public Builder note(String note) {
			this.note = note;
			return this;
		}

		public OptionText build() {
			return new OptionText(title, description, note);
		}
	}
}
