/*
 * Pairs a description text with the Runnable it stands for.
 */
package t3.eldanex.gui.view;

class ContextAction {

    final String description;
    final Runnable action;

    public ContextAction(String description, Runnable action) {
        this.description = description;
        this.action = action;
    }
}
