/*
 * Gives one visit overload per license class. Callers such as LicenseDataCollector and
 * LicenseDescriptionWriter can then branch on the concrete class through License.accept without
 * instanceof checks. The return value is a free-form Object.
 */
package t3.common.license;

import t3.common.license.server.ServerLicense;
import t3.common.license.standalone.CommercialLicense;
import t3.common.license.subscription.SubscriptionLicense;
import t3.common.license.trial.TrialLicense;

public interface LicenseVisitor {
    public Object visit(CommercialLicense license);
    public Object visit(SubscriptionLicense license);
    public Object visit(TrialLicense license);
    public Object visit(ServerLicense license);

    public Object visit(NoLicense license);
    public Object visit(LegacyLicense license);
}
