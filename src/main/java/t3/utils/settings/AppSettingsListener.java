package t3.utils.settings;

/**
 * A {@link SettingsListener} of the program's settings.
 */
@FunctionalInterface
public interface AppSettingsListener extends SettingsListener {
}
