/*
 * Common contract for every license kind, combining status, naming, edition membership and type
 * flags. The edition helpers all go through getEdition, which reduces getEditions to its most
 * valuable edition. Type-specific behaviour is reached through accept with a LicenseVisitor. Most
 * flags default to false, so an implementation overrides only those that apply to it.
 */
package t3.common.license;

import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import app.utils.Edition;

public interface License {
    public static final NoLicense NONE_LICENSE = NoLicense.INSTANCE;
    /**
     * Formats as two-digit day, two-digit month and four-digit year, separated by dots.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    default boolean isExpiredLicense() { return false; }
    
    /**
     * A trial license counts as unusable even before it expires, because this is an OR of the
     * expired and trial flags.
     */
    default boolean isUnusable() { return isExpiredLicense() || isTrialLicense(); }
    
    default boolean isFreeUse() { return false; }

    String getName();

    String getDisplayName();

    String getDisplayInfoString();

    default boolean isTrialLicense() { return false; }

    Object accept(LicenseVisitor visitor);
    
    EnumSet<Edition> getEditions();

    String toCrashReportEditionFieldText();

    public StatusInfo getStatus();
    
    default boolean isEnterprise() {
        return getEdition() == Edition.ENTERPRISE;
    }

    default boolean isPro() {
        return getEdition() == Edition.PRO;
    }

    default boolean isProfessional() {
        return getEdition() == Edition.PROFESSIONAL;
    }

    default boolean isCore() {
        return getEdition() == Edition.CORE;
    }
    
    default boolean isFree() {
        return getEdition() == Edition.FREE;
    }

    default boolean isRobo() {
        return getEdition() == Edition.ROBO;
    }

    /**
     * Each isX helper compares against this single edition, so a license holding several editions
     * answers true only for the one getMostValuableOf ranks highest; when that Optional is empty
     * the answer is CORE.
     */
    default Edition getEdition() {
        return Edition.getMostValuableOf(this.getEditions()).orElse(Edition.CORE);
    }

    default boolean isNone() {
        return false;
    }

    default boolean isSubscription() { return false; }
    default boolean isProofOfConcept() { return false; }
    default boolean isLegacy() { return false; }
    default boolean isPerpetual() { return false; }
}
