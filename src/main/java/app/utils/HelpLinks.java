package app.utils;

/**
 * Links to the help pages the program opens in the browser.
 */
public enum HelpLinks {
	SQL_TUTORIAL("https://www.mongodb.com/docs/manual/reference/sql-comparison/");

	private final String url;

	HelpLinks(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
