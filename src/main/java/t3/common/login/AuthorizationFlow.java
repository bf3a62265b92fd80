/*
 * Runs a browser login with PKCE. It starts a loopback server, builds a redirect URI that carries
 * the server's callback URL, and opens the provider's authorize page. The authorization code can
 * arrive by two paths, the loopback server's callback or the CallbackListener, and either path
 * exchanges it for tokens and account details and completes the shared result future. The loopback
 * server gets a view of that future so it can answer the browser with the account email. Construct
 * the flow first, then call startLogin, then wait on getResultFuture.
 */
package t3.common.login;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.CallbackListener;
import t3.common.auth.ExchangedToken;
import t3.common.auth.LoginResult;
import t3.common.auth.LoginSettings;
import t3.common.auth.TokenClient;
import app.utils.AppEnvironment;

public class AuthorizationFlow {

    private final LoginSettings settings;
    /**
     * Completed by whichever path exchanges a code first; later completions are ignored.
     */
    private final CompletableFuture resultFuture = new CompletableFuture<>();
    /**
     * One verifier for the whole flow: the challenge goes into startLogin's URL and the verifier
     * into every exchange, so both must come from this same instance.
     */
    private final PkceCodes pkce = PkceCodes.create();
    private final String redirectUri;

    public AuthorizationFlow(LoginSettings settings, String loginUrl, CallbackListener callbackListener)
            throws Exception {
        this.settings = settings;

        // The server waits on this derived future to report the account details back to the
        // browser.
        LoopbackServer server =
                new LoopbackServer(resultFuture.thenApply((r) -> ((LoginResult) r).getAccountDetails()));

        redirectUri =
                new URIBuilder(loginUrl)
                        .addParameter("s3t_callback", server.getCallbackUrl())
                        .addParameter("s3t_version", AppEnvironment.current().getVersion())
                        .build()
                        .toString();

        // A failed callback, or a failed exchange after it, fails the whole flow.
        server.getCallbackFuture()
                .whenComplete(
                        (BiConsumer<String, Throwable>) (code, e) -> {
                            if (e != null) {
                                Logger.warn(e);
                                resultFuture.completeExceptionally(e);
                                return;
                            }

                            try {
                                LoginResult loginResult = exchangeCode(code);
                                resultFuture.complete(loginResult);
                            } catch (Exception e2) {
                                Logger.warn(e2);
                                resultFuture.completeExceptionally(e2);
                            }
                        });

        // Runs the exchanges triggered by the listener off the listener's thread; the pool is shut
        // down as soon as the flow finishes, whether it succeeds or fails.
        var pool = Executors.newSingleThreadExecutor();
        resultFuture.whenComplete((v, e) -> pool.shutdown());

        callbackListener.onRequest(
                req -> {
                    // Requests that arrive after the flow has finished are dropped without
                    // completing req.
                    if (resultFuture.isDone()) return;

                    pool.submit(
                            () -> {
                                try {
                                    LoginResult loginResult = exchangeCode(req.getCode());
                                    resultFuture.complete(loginResult);
                                    req.complete(null);
                                } catch (Exception e) {
                                    Logger.warn(e);
                                    req.completeExceptionally(e);
                                }
                            });
                });
    }

    /**
     * Makes two calls in order: the code and the PKCE verifier are exchanged for a token, and then
     * the token's access token fetches the account details.
     */
    private LoginResult exchangeCode(String code) throws IOException {
        TokenClient tokenClient = new TokenClient(settings);
        ExchangedToken token = tokenClient.exchange(pkce.getVerifier(), redirectUri, code);
        AccountDetails details = tokenClient.getAccountDetails(token.getAccessToken());

        return new LoginResult(details, token);
    }

    /**
     * Opens the system browser at the provider's authorize endpoint, passing the S256 challenge
     * and the redirect URI built in the constructor.
     */
    public void startLogin() throws Exception {
        String uri =
                new URIBuilder(settings.getBaseUrl() + "/authorize")
                        .addParameter("audience", settings.getAudience())
                        .addParameter("scope", "openid profile email offline_access")
                        .addParameter("response_type", "code")
                        .addParameter("client_id", settings.getClientId())
                        .addParameter("identity_provider", settings.getIdentityProvider())
                        .addParameter("code_challenge", pkce.getChallenge())
                        .addParameter("code_challenge_method", "S256")
                        .addParameter("redirect_uri", redirectUri)
                        .toString();

        new BrowserLauncher().open(uri);
    }

    /** Returns the login result once it is complete */
    public CompletableFuture getResultFuture() {
        return resultFuture;
    }
}
