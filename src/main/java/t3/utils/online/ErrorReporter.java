/*
 * Sends error reports to the configured error server. reportError turns a BSON Document into
 * indented JSON, URL-encodes it as the form field er and hands it to sendPayload. sendPayload
 * POSTs it over a connection from UrlConnections.openSecureConnection. reportError logs IO and
 * certificate errors instead of throwing them, while sendPayload returns the HTTP status, or 400
 * when it refused the payload.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.OnlineSettings;
import app.utils.UrlConnections;
import t3.utils.security.EditorSupportBase;

public class ErrorReporter {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ErrorReporter() {
    }

    public static void reportError(Document document) {
        if (document == null) {
            Logger.error("Cannot send error report as expected report is null");
            return;
        }
        // A report without _id gets a fresh ObjectId, which is appended to the caller's Document
        // itself.
        if (document.get("_id") == null)
            document.append("_id", new ObjectId());
        String jsonString = document.toJson(JsonWriterSettings.builder().indent(true).build());
        try {
            // URL-encoding keeps the body pure ASCII, so the character count that sendPayload
            // sends as Content-Length equals the bytes written.
            String error = "er=" + URLEncoder.encode(jsonString, StandardCharsets.UTF_8);
            sendPayload(error);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e, "Could not send Document due to unsupported encoding (UTF-8)");
        } catch (IOException e) {
            Logger.error(e, "Could not post document to error server");
        } catch (EditorSupportBase editorSupportBase) {
            Logger.error(editorSupportBase, "Could not post document due to SSL error");
        }
    }

    /**
     * Only payloads starting with er= are sent. Anything else, including null, is logged and
     * answered with 400 without opening a connection, and non-200 replies are logged but still
     * returned.
     */
    public static int sendPayload(String payload) throws IOException, EditorSupportBase {
        if (payload == null || !payload.startsWith("er="))
            Logger.error("Bad Request payload to error server");
        else {
            HttpURLConnection connection = (HttpURLConnection) UrlConnections.openSecureConnection(OnlineSettings.ERROR_SERVER.getUrl());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(payload.length()));
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // try-with-resources closes the stream before getResponseCode reads the reply.
            try (DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream())) {
                dataOutputStream.writeBytes(payload);
            }
            int response = connection.getResponseCode();
            if (response != 200)
                Logger.error("Response not OK: " + response + " " + connection.getResponseMessage());
            return response;
        }
        return 400;
    }
}
