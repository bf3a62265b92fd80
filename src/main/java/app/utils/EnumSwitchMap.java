/*
 * Maps each DisplayMode ordinal to a case number from 1 to 3, filled once in the static
 * initializer; slots for any other constant stay 0. Each assignment catches NoSuchFieldError, so a
 * missing constant leaves its slot at 0 instead of failing class loading.
 */
package app.utils;

/**
 * Maps the constants of {@link DisplayMode} to switch case numbers.
 */
class EnumSwitchMap {
  static final int[] $SwitchMap$t3$utils$DisplayMode = new int[DisplayMode.values().length];

  static {
    try {
      $SwitchMap$t3$utils$DisplayMode[DisplayMode.VALUE_NAME.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$utils$DisplayMode[DisplayMode.VALUE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$utils$DisplayMode[DisplayMode.NAME.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
