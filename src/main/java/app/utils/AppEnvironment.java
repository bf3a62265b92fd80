package app.utils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;
import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license.TrialStatus;
import t3.common.license.app.AppInfo;
import t3.common.license.product.ProductInfo;
import t3.utils.connman.version.AppVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;

/**
 * The running product: its name and version, its licence, and the gate that decides from the licence whether a
 * feature may be used.
 */
public final class AppEnvironment {
    /**
     * The edition this build is: the edition the licence manager looks for licences and trials of.
     */
    private static final Edition PRODUCT_EDITION = Edition.ENTERPRISE;
    private static final AppVersion VERSION = AppVersion.of(1, 0, 0);
    private static final Instant ISSUE_DATE = Instant.parse("2025-01-01T00:00:00Z");
    private static final AppEnvironment INSTANCE = new AppEnvironment();

    /**
     * Built on the first call to addWindowImages and then reused; only touched inside that
     * synchronized method.
     */
    private static List<Image> windowImages;

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public static String getProductName() {
        return MainWindow.TITLE;
    }

    public static String getDisplayName() {
        return getProductName();
    }

    public static String getName() {
        return getProductName();
    }

    public static AppVersion getVersion() {
        return VERSION;
    }

    /**
     * Update checks are switched off with the system property {@code app.updateCheckDisabled}.
     */
    public static ProductInfo getProductInfo() {
        // Boolean.getBoolean is true only when the property's text is "true", ignoring case; unset
        // or any other text keeps update checks on.
        return new ProductInfo(VERSION.toVersionString(), Boolean.getBoolean("app.updateCheckDisabled"));
    }

    public static ProductInfo current() {
        return getProductInfo();
    }

    public static AppInfo getAppInfo() {
        return new AppInfo(VERSION, ISSUE_DATE);
    }

    public static boolean isDevelopment() {
        // Same rule: only a property value of "true", in any case, turns development mode on.
        return Boolean.getBoolean("app.development");
    }

    public static AppSettings getSettings() {
        return AppSettings.getInstance();
    }

    /**
     * A new manager on each call, so that its checks use the current time.
     */
    public static LicenseManager getLicenseManager() {
        return new LicenseManager(PRODUCT_EDITION);
    }

    /**
     * The effective licence of the licence manager.
     */
    public static License getLicense() {
        // Builds a new manager each time, so every feature check reads the licence again.
        return getLicenseManager().getEffectiveLicense();
    }

    public static License getActiveLicense() {
        return getLicense();
    }

    public static License getCurrentEdition() {
        return getLicense();
    }

    public static Edition getEditionInfo() {
        return getLicense().getEdition();
    }

    public static TrialStatus getTrialInfo() {
        return new TrialStatus();
    }

    /**
     * A feature may be used when the effective licence is active and its edition grants the feature. A null feature
     * stands for something that is not gated.
     */
    public static boolean hasFeature(AppFeature feature) {
        if (feature == null) {
            return true;
        }
        License license = getLicense();
        // Both are needed: a licence whose edition grants the feature but is not active is
        // refused.
        return license.getStatus().isActive() && license.getEdition().grants(feature);
    }

    /**
     * Like {@link #hasFeature(AppFeature)}, and a refusal is shown to the user over the given shell.
     */
    public static boolean checkFeature(Shell shell, AppFeature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        // The refusal is shown only while the shell can still host a dialog; false is returned
        // either way.
        if (shell != null && !shell.isDisposed()) {
            License license = getLicense();
            String holder = license.isNone() ? "an unlicensed " + getProductName()
                    : "your licence (" + license.getDisplayName() + ": " + license.getStatus().getTitle() + ")";
            // The feature is never null here, because null returned true above. E.g. TEAM_SHARING
            // reads "Team sharing is not included in ...".
            MessageDialogs.showInfo(shell, "Feature not available",
                    StringUtils.capitalize(feature.name().toLowerCase().replace('_', ' ')) + " is not included in " + holder + ".");
        }
        return false;
    }

    public static boolean isFeatureEnabled(AppFeature feature) {
        return hasFeature(feature);
    }

    /**
     * These overloads all go through checkFeature, so each of them shows the refusal too.
     */
    public static boolean isFeatureEnabled(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean requireFeature(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureAvailable(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isAllowed(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean verifyFeature(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean requestFeature(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean confirmFeature(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isAvailable(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public boolean isPlus() {
        // True only for an active licence whose edition grants AI_HELPER_PLUS.
        return hasFeature(AppFeature.AI_HELPER_PLUS);
    }

    public boolean isTeam() {
        return hasFeature(AppFeature.TEAM_SHARING);
    }

    /**
     * An active licence of an edition above CORE.
     */
    public boolean isPremium() {
        License license = getLicense();
        // Any edition ordered after CORE counts, whatever features it grants.
        return license.getStatus().isActive() && license.getEdition().compareTo(Edition.CORE) > 0;
    }

    /**
     * Adds the window icons: the product's initial on a square, drawn once in a few sizes.
     */
    public static synchronized void addWindowImages(List<Image> images) {
        // Drawn once; later calls add the same Image instances to the caller's list.
        if (windowImages == null) {
            Display display = Display.getDefault();
            windowImages = new ArrayList<>();
            // Needs a non-empty product title, or substring throws.
            String letter = getProductName().substring(0, 1);
            for (int size : new int[] { 16, 32, 48, 64 }) {
                Image image = new Image(display, size, size);
                GC gc = new GC(image);
                gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_CYAN));
                gc.fillRectangle(0, 0, size, size);
                gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
                Point extent = gc.textExtent(letter);
                // Integer halves centre the letter: with size 16 and a 7 by 15 extent it is drawn
                // at (4, 0).
                gc.drawText(letter, (size - extent.x) / 2, (size - extent.y) / 2, true);
                // Each GC is released before the next image is drawn; the image itself is kept.
                gc.dispose();
                windowImages.add(image);
            }
        }
        images.addAll(windowImages);
    }
}
