package t3.sharing;

/**
 * The rights of the signed-in account in a shared folder.
 */
public enum SharedFolderRole {
	/**
	 * AccountClient maps the service's role text onto these names exactly, through valueOf.
	 */
	ADMIN,
	WRITE,
	READ
}
