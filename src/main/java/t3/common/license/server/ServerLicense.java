package t3.common.license.server;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AbstractLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;

/**
 * A licence handed out by a licence server; its status is the one the server reports.
 */
public class ServerLicense extends AbstractLicense {
    /**
     * Taken as given; this class never works out or changes a status itself.
     */
    private final StatusInfo status;

    public ServerLicense(EnumSet<Edition> editions, StatusInfo status) {
        super("server", editions);
        this.status = status;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        return status;
    }
}
