/*
 * POSTs a form-encoded string to an address over a connection from
 * UrlConnections.openSecureConnection and returns the HTTP status code.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.pmw.tinylog.Logger;

import app.utils.UrlConnections;
import t3.utils.security.EditorSupportBase;

public class PostSender {

    /**
     * @param string  The POST data.
     * @param address The URL to POST.
     * @throws IOException       If anything goes wrong.
     * @throws EditorSupportBase If anything goes wrong with the Certificate.
     */
    public static int postData(String string, String address) throws IOException, EditorSupportBase {
        HttpURLConnection urlConn = (HttpURLConnection) UrlConnections.openSecureConnection(address);
        urlConn.setRequestMethod("POST");
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // DataOutputStream.writeBytes sends one byte per character (its low byte), so this
        // character count matches the bytes sent.
        urlConn.setRequestProperty("Content-Length", String.valueOf(string.length()));
        urlConn.setDoOutput(true);
        urlConn.setDoInput(true);

        // The stream is closed in finally, whether or not writeBytes throws, before the response
        // code is read.
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(urlConn.getOutputStream());
            dataOutputStream.writeBytes(string);
        } finally {
            if (dataOutputStream != null)
                dataOutputStream.close();
        }
        int response = urlConn.getResponseCode();
        // Non-200 statuses are only logged; the caller receives the code either way.
        if (response != 200) {
            Logger.error("Response not OK: " + response + " " + urlConn.getResponseMessage());
        }
        return response;
    }
}
