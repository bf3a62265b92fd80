package t3.utils.keys;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * The key binder under the name the dialogs and views of this package family use.
 */
public class KeyBindings extends ShortcutBinder {
}
