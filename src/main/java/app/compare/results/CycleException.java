package app.compare.results;

/**
 * Holds the tab that a reload button reloads.
 */
class CycleException {
    /**
     * Set once, so the button always reloads this same tab.
     */
    final ReloadableTab tab;

    CycleException(ReloadableTab tab) {
        this.tab = tab;
    }
}
