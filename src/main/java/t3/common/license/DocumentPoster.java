/*
 * Posts an already encoded request body to the error server URL from OnlineSettings on whatever
 * thread runs it; SupportRequest.send starts it on a new thread. IO and SSL failures are only
 * logged, so the caller never learns whether the post succeeded.
 */
package t3.common.license;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import app.utils.OnlineSettings;
import t3.utils.online.PostSender;
import t3.utils.ssl.SslException;

class DocumentPoster implements Runnable {
    final String document;
    final SupportRequest supportRequest;

    DocumentPoster(SupportRequest supportRequest, String document) {
        this.supportRequest = supportRequest;
        this.document = document;
    }

    @Override
    public void run() {
        try {
            PostSender.postData(document, OnlineSettings.ERROR_SERVER.getUrl());
        } catch (IOException e) {
            Logger.error("Could not post document to error server\n" + e);
        } catch (SslException e) {
            Logger.error("Could not post document due to SSL error\n" + e);
        }
    }

}
