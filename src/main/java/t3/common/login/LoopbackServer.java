/*
 * Starts an embedded Jetty server on a port chosen by the OS, with daemon threads, routes the
 * callback path to CallbackHandler, and exposes the resulting URL. The handler completes
 * callbackFuture with the code it receives and reads loginResult to build its reply, so these two
 * futures link the server to the flow that owns it. The constructor starts the server, and stop
 * shuts it down.
 */
package t3.common.login;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import app.utils.AppEnvironment;

/** Uses localhost on an ephemeral port to receive IDP's redirect */
class LoopbackServer {

    private static final boolean DEBUG = false;
    private static final String CALLBACK_PATH = "/authenticated";
    private final Server jettyServer;

    private final int port;
    final CompletableFuture loginResult;
    /**
     * Completed by CallbackHandler with the code from the query string, which may be null.
     */
    final CompletableFuture callbackFuture = new CompletableFuture<>();

    public LoopbackServer(CompletableFuture loginResult) throws Exception {

        this.loginResult = loginResult;
        // Port 0 asks the OS for any free port; the real port number is read back after start.
        jettyServer = new Server(0);

        // Daemon threads keep the server from holding the JVM open if the login never completes.
        configureAsDaemon(jettyServer);

        ServerConnector serverConnector = new ServerConnector(jettyServer);
        jettyServer.addConnector(serverConnector);

        PathMappingsHandler pathMappingsHandler = new PathMappingsHandler();
        pathMappingsHandler.addMapping(PathSpec.from(CALLBACK_PATH), new CallbackHandler(this));

        jettyServer.setHandler(pathMappingsHandler);

        jettyServer.start();

        // Read only after start, because the port is bound only then.
        port = ((ServerConnector) jettyServer.getConnectors()[0]).getLocalPort();
    }

    private static void configureAsDaemon(Server server) {
        if (server.getThreadPool() instanceof QueuedThreadPool) {
            ((QueuedThreadPool) server.getThreadPool()).setDaemon(true);
        } else {
            Logger.warn("Cannot instruct Jetty server to run as daemon");
        }
    }

    public String getCallbackUrl() {
        return "http://127.0.0.1:" + port + CALLBACK_PATH;
    }

    public void stop() {
        try {
            jettyServer.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture getCallbackFuture() {
        return callbackFuture;
    }

    /**
     * Accepts hosts that end in the listed suffix, and accepts localhost only in development. An
     * origin that cannot be parsed, or that has no host, is logged and rejected.
     */
    static boolean isAllowedOrigin(String origin) {
        try {
            URI uri = new URI(origin);
            String host = uri.getHost();

            // Matches a suffix of the host only, without checking scheme or port; the bare domain,
            // without a subdomain in front, does not match.
            if (host.endsWith(".vendor.example")) {
                return true;
            }

            if (AppEnvironment.isDevelopment() && host.equals("localhost")) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        }
    }
}
