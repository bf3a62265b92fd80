package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * A licence of a type that is no longer sold; it is reported but never active.
 */
public abstract class LegacyLicense extends AbstractLicense {

    protected LegacyLicense(String name, EnumSet<Edition> editions) {
        super(name, editions);
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        // A new status each call, always DEPRECATED_LICENSE_TYPE. isActive and isValid are false
        // for it.
        return new StatusInfo(LicenseStatus.DEPRECATED_LICENSE_TYPE, "Licence type no longer supported");
    }

    @Override
    public boolean isLegacy() {
        return true;
    }
}
