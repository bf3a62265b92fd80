package t3.utils.install4j;

/**
 * One entry of an update feed ({@code updates.xml}): the version it offers and how it is packed.
 */
public class UpdateDescriptorEntry {

	private final String newVersion;
	private final boolean archive;
	private final boolean singleBundle;

	/**
	 * All fields are final, so an entry does not change after the feed is read.
	 */
	public UpdateDescriptorEntry(String newVersion, boolean archive, boolean singleBundle) {
		this.newVersion = newVersion;
		this.archive = archive;
		this.singleBundle = singleBundle;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public boolean isArchive() {
		return archive;
	}

	public boolean isSingleBundle() {
		return singleBundle;
	}

	/**
	 * This build downloads no updates, so an entry is never downloaded already.
	 */
	public boolean isDownloaded() {
		return false;
	}
}
