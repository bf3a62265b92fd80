package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import stubs.ReportReceiverStandIn;
import t3.utils.online.ErrorReporter;
import t3.utils.settings.AppSettings;

class SupportRequestTest {

    @TempDir
    Path configDir;
    ReportReceiverStandIn receiver;

    @BeforeEach
    void start() throws Exception {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        AppSettings.reset();
        receiver = ReportReceiverStandIn.start(0);
        System.setProperty("app.errorServerUrl", receiver.getUrl());
    }

    @AfterEach
    void stop() throws Exception {
        receiver.stop();
        System.clearProperty("app.errorServerUrl");
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    @Test
    void licenceRequestOfAnUnlicensedInstallReachesTheReceiver() throws Exception {
        new SupportRequest().send("Ada", "Lovelace", "ada@example.org", AppEnvironment.getLicense());
        // The request may arrive after send returns, so the body list is polled up to 100 times at
        // 50 ms, about 5 seconds, before get(0) is read.
        for (int i = 0; i < 100 && receiver.getReceived().isEmpty(); i++) {
            Thread.sleep(50);
        }
        String body = receiver.getReceived().get(0);
        assertTrue(body.startsWith("lr="));
        // The body is the form field lr followed by URL-encoded JSON; the three-character prefix
        // is cut off before decoding.
        Document request = Document.parse(URLDecoder.decode(body.substring(3), StandardCharsets.UTF_8));
        assertEquals("ada@example.org", request.getString("email"));
        assertEquals("", request.getString("licenseKey"));
    }

    @Test
    void errorReportIsPosted() throws Exception {
        ErrorReporter.reportError(new Document("error", "boom"));
        // No waiting here: the report is checked as soon as reportError returns.
        assertEquals(1, receiver.getReceived().size());
        assertTrue(receiver.getReceived().get(0).startsWith("er="));
        assertEquals(400, ErrorReporter.sendPayload("lr=not an error report"));
    }
}
