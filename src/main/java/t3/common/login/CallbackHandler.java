/*
 * Answers the browser's GET on the loopback callback path. It passes the code query parameter to
 * the server's callback future, blocks until the login result is known, and replies with JSON that
 * holds the app version and either the account email or an error. After replying, it stops the
 * server from a separate thread five seconds later.
 */
package t3.common.login;

import com.google.gson.JsonObject;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import app.utils.AppEnvironment;

public class CallbackHandler extends Handler.Abstract {

    final LoopbackServer server;

    public CallbackHandler(LoopbackServer server) {
        this.server = server;
    }

    @Override
    @SuppressFBWarnings(
            value = "PERMISSIVE_CORS",
            justification = "This local connection with the browser involves no user data")
    public boolean handle(Request request, Response response, Callback callback) throws Exception {

        // Only GET is served; any other method gets a 405 with an empty body.
        if (!HttpMethod.GET.is(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            callback.succeeded();
            return true;
        }

        var queryParams = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
        // May be null when the query has no code parameter; it is still forwarded.
        var code = queryParams.getValue("code");

        var origin = request.getHeaders().get("Origin");
        var httpHeaders = response.getHeaders();
        // The CORS header echoes the origin only when isAllowedOrigin accepts it; without the
        // header, the browser page cannot read the reply.
        if (origin == null) {
            Logger.warn("'Origin' header not set");
        } else if (LoopbackServer.isAllowedOrigin(origin)) {
            httpHeaders.put("Access-Control-Allow-Origin", origin);
        }

        // Completing this future starts the exchange in AuthorizationFlow; a second request does
        // not replace the first value.
        server.callbackFuture.complete(code);

        String err = null;
        JsonObject json = new JsonObject();
        json.addProperty("version", AppEnvironment.current().getVersion());
        try {
            // Blocks this request thread until the exchange finishes, so the reply reflects the
            // outcome.
            AccountDetails accountDetails = (AccountDetails) server.loginResult.get();
            json.addProperty("email", accountDetails.getEmail());
            response.setStatus(HttpStatus.OK_200);
        } catch (InterruptedException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            err = e.toString();
        } catch (ExecutionException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            // Reports the underlying failure rather than its ExecutionException wrapper.
            err = e.getCause().toString();
        }

        httpHeaders.put(HttpHeader.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        httpHeaders.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());

        if (err != null) {
            json.addProperty("error", err);
        }

        var body = StandardCharsets.UTF_8.encode(json.toString());
        // Passing true marks this as the last write, ending the response; the callback is notified
        // when the write completes.
        response.write(true, body, callback);

        // The delay gives this response time to finish before the server shuts down.
        new Thread(
                        () -> {
                            try {
                                Thread.sleep(5 * 1000L);
                                server.stop();
                            } catch (Exception e) {
                                Logger.warn(e);
                            }
                        })
                .start();

        return true;
    }
}
