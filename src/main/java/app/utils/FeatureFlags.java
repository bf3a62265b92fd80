package app.utils;

/**
 * Switches for parts of the program that are off unless the system property {@code app.flag.<NAME>} is set to true.
 */
public enum FeatureFlags {
    AI_HELPER_LANGCHAIN4J_MIGRATION,
    AUTOMATION_ACCESSIBILITY,
    BOOKMARK_MANAGER_TAB,
    GIT_INTEGRATION,
    ROBO,
    SHAREABLE_TASKS,
    TEAM_SHARING;

    public boolean isEnabled() {
        return Boolean.getBoolean("app.flag." + name());
    }
}
