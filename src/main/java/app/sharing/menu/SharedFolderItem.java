/*
 * Tree node over one SharedFolder, showing the folder's name and taking its rights from the
 * folder's role and write flag.
 */
package app.sharing.menu;

import t3.sharing.SharedFolder;
import t3.sharing.SharedFolderRole;
import t3.sharing.team.tree.SortDirection;

/**
 * A team shared folder in the My Resources tree.
 */
public class SharedFolderItem extends EditorSupportBase implements SortDirection, QueryFolder {

	private final SharedFolder info;

	public SharedFolderItem(EditorSupportBase parent, SharedFolder info) {
		// The superclass constructor adds this node to the parent's children.
		super(parent);
		this.info = info;
	}

	public SharedFolder getInfo() {
		return info;
	}

	public String getName() {
		return info.getName();
	}

	@Override
	public String getLabel() {
		return info.getName();
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	public boolean isAdmin() {
		return info.getRole() == SharedFolderRole.ADMIN;
	}

	@Override
	public boolean canManage() {
		// Managing needs the ADMIN role, while canModify follows the write flag, so a member who
		// can write but isn't an admin may modify the folder but not manage it.
		return isAdmin();
	}

	@Override
	public boolean canModify() {
		return info.canWrite();
	}
}
