/*
 * Maps SettingsViewType ordinals to case numbers: TABLE_VIEW to 1, JSON_VIEW to 2 and TREE_VIEW to
 * 3. Every other constant stays 0. The array is sized from values().length when the class loads.
 */
package utils.docsview;

import t3.utils.settings.view.SettingsViewType;

class ViewTypeSwitchMap {
    static final int[] $SwitchMap$t3$utils$settings$views$ViewType = new int[SettingsViewType.values().length];

    static {
        // Each assignment is guarded on its own, so a missing enum constant, reported as
        // NoSuchFieldError, leaves its slot at 0 and the others are still filled.
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[SettingsViewType.TABLE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[SettingsViewType.JSON_VIEW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[SettingsViewType.TREE_VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
