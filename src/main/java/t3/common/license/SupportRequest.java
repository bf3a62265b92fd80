/*
 * Gathers the user's contact data and license details into a support request and posts it
 * asynchronously. send first stores the name and email in AppSettings and saves them, then has
 * LicenseDataCollector fill the license fields. It then builds a BSON Document, renders it as
 * indented JSON and URL-encodes it as an "lr=" form value. Finally it hands the result to a
 * DocumentPoster on a new thread, so send returns before the post completes.
 */
package t3.common.license;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.utils.AppEnvironment;
import t3.utils.settings.AppSettings;

public class SupportRequest {

    /**
     * fill in at fillSupportRequest()
     */
    String customerName = "";
    /**
     * These defaults remain for any non-commercial license, whose visit leaves them untouched, so
     * such requests carry empty names, zero users and the object's creation time as both dates.
     */
    String companyName = "";
    String edition = "";
    int numberUsers = 0;
    String licenseKey = "";
    Date validFrom = new Date();
    Date validUntil = new Date();

    public void send(String firstName, String lastName, String email, License license) {
        setUserInfo(firstName, lastName, email);
        // Must run before the Document is built, because the appended license values come from the
        // fields this call fills.
        collectLicense(license);

        Document document = new Document();
        document.append("firstName", firstName)
                .append("lastName", lastName)
                .append("email", email)
                .append("version", AppEnvironment.getVersion().toVersionString())
                .append("customerName", customerName)
                .append("companyName", companyName)
                .append("edition", edition)
                .append("numberUsers", numberUsers)
                .append("validFrom", validFrom)
                .append("validUntil", validUntil)
                .append("licenseKey", licenseKey);

        String jsonString = document.toJson(JsonWriterSettings.builder().indent(true).build());
        try {
            // If the encoding throws, only the error is logged and the unprefixed JSON is posted
            // as is.
            jsonString = "lr=" + URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Could not send Document due to unsupported encoding (UTF-8)\n" + e);
        }

        // Post document

        new Thread(new DocumentPoster(this, jsonString)).start();
    }

    /**
     * Collects the data of the given license into this request
     */
    private void collectLicense(License license) {
        license.accept(new LicenseDataCollector(this));
    }

    /**
     * Persists the contact fields to application settings on every send, before anything is
     * posted.
     */
    private static void setUserInfo(String firstName, String lastName, String email) {
        AppSettings.getInstance().setFirstName(firstName);
        AppSettings.getInstance().setLastName(lastName);
        AppSettings.getInstance().setEmail(email);
        AppSettings.getInstance().save();
    }
}
