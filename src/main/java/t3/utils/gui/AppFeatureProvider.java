package t3.utils.gui;

import app.utils.AppFeature;

/**
 * A part of the window that belongs to a licensed feature.
 */
public interface AppFeatureProvider {
    /**
     * The licensed feature this part of the window belongs to.
     */
    AppFeature getAppFeature();
}
