package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The licence of an install that holds none: no editions, and never active. Reach it as {@link License#NONE_LICENSE}:
 * reading {@link #INSTANCE} before {@link License} is initialised leaves that constant null.
 */
public final class NoLicense extends AbstractLicense {
    public static final NoLicense INSTANCE = new NoLicense();

    private NoLicense() {
        super("none", EnumSet.noneOf(Edition.class));
    }

    @Override
    public String getDisplayName() {
        return "No licence";
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        // NO_SEAT is neither active, valid nor expired.
        return new StatusInfo(LicenseStatus.NO_SEAT, "No licence");
    }

    @Override
    public boolean isNone() {
        return true;
    }
}
