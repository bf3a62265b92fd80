package t3.common.license.unlimited;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LegacyLicense;

/**
 * An old licence type without an end date.
 */
public class UnlimitedLicense extends LegacyLicense {

    /**
     * No end date is taken; the licence covers only the given editions.
     */
    public UnlimitedLicense(EnumSet<Edition> editions) {
        super("unlimited", editions);
    }
}
