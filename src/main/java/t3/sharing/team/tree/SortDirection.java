package t3.sharing.team.tree;

/**
 * A team shared folder as the My Resources tree shows it.
 */
public interface SortDirection {

	/**
	 * Whether the signed-in account may manage the folder's members.
	 */
	boolean canManage();
}
