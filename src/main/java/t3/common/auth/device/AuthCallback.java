/*
 * Turns the query fields of an authorization redirect into an AuthResult, picks the success or
 * error redirect URL for that result, and hands the result to whoever waits on the shared future.
 * A caller parses the fields, builds the redirect URL from the parsed result, then calls complete
 * so that the waiters on getFuture see it.
 */
package t3.common.auth.device;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.util.Fields;

import t3.common.auth.oauth.AuthResult;
import t3.common.auth.oauth.redirect.RedirectBuilder;

public class AuthCallback {
    /**
     * Completed by complete; once it holds a result, later calls leave that first result in place.
     */
    private final CompletableFuture future = new CompletableFuture<>();
    private final RedirectBuilder successUrlBuilder;
    private final RedirectBuilder errorUrlBuilder;

    public AuthCallback(RedirectBuilder successUrlBuilder, RedirectBuilder errorUrlBuilder) {
        this.successUrlBuilder = successUrlBuilder;
        this.errorUrlBuilder = errorUrlBuilder;
    }

    /**
     * An error field takes precedence over a code, so fields with both error=access_denied and
     * code=abc yield an error result. When neither field is set, or both are blank, the result
     * carries a fixed "Invalid authorization code" error.
     */
    public AuthResult parseCallback(Fields fields) {
        var error = fields.getValue("error");
        var errorDescription = fields.getValue("error_description");
        if (error != null && !error.isBlank()) {
            return AuthResult.builder().error(error).errorDescription(errorDescription);
        }

        var code = fields.getValue("code");
        var state = fields.getValue("state");
        if (code != null && !code.isBlank()) {
            return AuthResult.builder().code(code).state(state);
        }

        return AuthResult.builder().error("Invalid authorization code");
    }

    /**
     * A result with no error goes to the success URL; any error string is passed to the error
     * builder before the URL is built.
     */
    public String buildRedirectUrl(AuthResult result) {
        if (result.getError() == null) {
            return successUrlBuilder.build();
        }

        return errorUrlBuilder.withError(result.getError()).build();
    }

    public void complete(AuthResult result) {
        future.complete(result);
    }

    public CompletableFuture getFuture() {
        return future;
    }
}
