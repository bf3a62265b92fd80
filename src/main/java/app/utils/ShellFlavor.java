package app.utils;

/**
 * The kinds of shell a script runs in: the legacy {@code mongo} shell and {@code mongosh}.
 */
public enum ShellFlavor {
    /**
     * The names match the shell executables, mongo and mongosh.
     */
    MONGO,
    MONGOSH
}
