package t3.utils.shortcuts;

/**
 * The shortcut binder under the name this view's code uses.
 */
public class ShortcutMap extends ShortcutBinder {
}
