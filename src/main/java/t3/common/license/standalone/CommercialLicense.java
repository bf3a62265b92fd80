/*
 * A licence whose status depends on one comparison: the issue date of the running release against
 * the licence's last valid day. The customer, key and quantity fields are carried for display and
 * reports only; nothing in this class uses them to decide its status.
 */
package t3.common.license.standalone;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AbstractLicense;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;

/**
 * A bought licence for a number of users. It covers the program releases issued up to its last valid day.
 */
public class CommercialLicense extends AbstractLicense {
    private final String licenseKey;
    private final String customerName;
    private final String companyName;
    private final String licenseHolder;
    private final String notes;
    private final String uniqueId;
    private final int quantity;
    private final LocalDate validFrom;
    private final LocalDate validUntil;
    /**
     * The issue date of the running release. It is compared with validUntil; the current date is
     * not.
     */
    private final LocalDate appIssueDate;

    public CommercialLicense(EnumSet<Edition> editions, String licenseKey, String customerName, String companyName,
            String licenseHolder, String notes, String uniqueId, int quantity, LocalDate validFrom, LocalDate validUntil,
            LocalDate appIssueDate) {
        super("commercial", editions);
        this.licenseKey = licenseKey;
        this.customerName = customerName;
        this.companyName = companyName;
        this.licenseHolder = licenseHolder;
        this.notes = notes;
        this.uniqueId = uniqueId;
        this.quantity = quantity;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.appIssueDate = appIssueDate;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLicenseHolder() {
        return licenseHolder;
    }

    public String getNotes() {
        return notes;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getQuantity() {
        return quantity;
    }

    public LocalDate getValidFrom() {
        return validFrom;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    public LocalDate getExpiryDate() {
        return getValidUntil();
    }

    /**
     * Expired when this release was issued after the last valid day.
     */
    @Override
    public boolean isExpiredLicense() {
        // isAfter is strict, so a release issued on validUntil itself is still covered and one
        // issued the next day is not. validFrom and today's date play no part in this check, so a
        // licence keeps working for every release issued in time.
        return appIssueDate.isAfter(validUntil);
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        if (isExpiredLicense()) {
            // DATE_FORMAT is inherited. The title names the last valid day in both branches; only
            // the status and its wording differ.
            return new StatusInfo(LicenseStatus.LICENSE_EXPIRED, "Expired on " + DATE_FORMAT.format(validUntil));
        }
        return new StatusInfo(LicenseStatus.ACTIVE, "Covers releases until " + DATE_FORMAT.format(validUntil));
    }
}
