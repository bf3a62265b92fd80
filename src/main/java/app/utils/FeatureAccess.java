package app.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * The licence gate of {@link AppEnvironment} under the name the history views use.
 */
public final class FeatureAccess {

    private FeatureAccess() {
    }

    public static boolean checkFeature(Shell shell, AppFeature feature) {
        return AppEnvironment.checkFeature(shell, feature);
    }
}
