package t3.utils.keys;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * The shortcut binder under the name the results views use.
 */
public class ModifierKeys extends ShortcutBinder {
}
