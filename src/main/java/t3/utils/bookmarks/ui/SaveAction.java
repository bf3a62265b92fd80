/*
 * Lists three save outcomes: SAVE, SAVE_AS and CANCEL.
 */
package t3.utils.bookmarks.ui;

public enum SaveAction {

    SAVE,

    SAVE_AS,

    CANCEL
}
