/*
 * Serializable holder with public mutable fields for registration details. isComplete requires an
 * email that NumberFormatter accepts and non-blank first and last names; company and license key
 * are not checked.
 */
package t3.common.license;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import app.utils.NumberFormatter;

public class Registration implements Serializable {

    public String firstName;
    public String lastName;
    public String email;
    public String companyName;
    public String licenseKey;

    public boolean isComplete() {
        return NumberFormatter.isValidEmail(email)
                && !StringUtils.isBlank(firstName)
                && !StringUtils.isBlank(lastName);
    }

}
