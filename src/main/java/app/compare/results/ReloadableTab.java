package app.compare.results;

/**
 * A tab whose content can be read again, and which reacts to a double-click.
 */
interface ReloadableTab {

    /**
     * Reads the tab's content again in place.
     */
    void reload();

    void onDoubleClick();
}
