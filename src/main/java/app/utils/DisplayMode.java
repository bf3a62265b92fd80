package app.utils;

/**
 * The display modes EnumSwitchMap numbers for switches.
 */
enum DisplayMode {
    /**
     * Reordering the constants changes each one's ordinal.
     */
    VALUE_NAME,
    VALUE,
    NAME
}
