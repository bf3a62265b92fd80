package app.sharing.menu;

/**
 * A place of the My Resources tree where new saved queries can be created: the local queries or a shared folder.
 */
public interface QueryFolder {
}
