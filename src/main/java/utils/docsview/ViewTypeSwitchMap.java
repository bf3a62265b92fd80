package utils.docsview;

import t3.utils.settings.views.ViewType;

/**
 * Maps ViewType ordinals to 1, 2, 3 for switch statements; constants missing at runtime are
 * skipped, not fatal.
 */
class ViewTypeSwitchMap {
    static final int[] $SwitchMap$t3$utils$settings$views$ViewType = new int[ViewType.values().length];

    static {
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[ViewType.TABLE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[ViewType.JSON_VIEW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$t3$utils$settings$views$ViewType[ViewType.TREE_VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
