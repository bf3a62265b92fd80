package t3.utils.keymap;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * The shortcut binder under the name this view's code uses.
 */
public class KeyChain extends ShortcutBinder {
}
