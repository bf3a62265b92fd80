package t3.mongotools;

/**
 * Options of the MongoDB command line tools that are set from code rather than from a check box.
 */
public enum MongoToolOption {
	WRITE_CONCERN("--writeConcern");

	private final String flag;

	MongoToolOption(String flag) {
		this.flag = flag;
	}

	/**
	 * The switch exactly as the tools take it, dashes included.
	 */
	public String getFlag() {
		return flag;
	}
}
