package app.utils;

/**
 * The flags of {@link FeatureFlags} under the name the bookmark views use.
 */
public final class Feature {
    public static final FeatureFlags TEAM_SHARING = FeatureFlags.TEAM_SHARING;

    private Feature() {
    }
}
