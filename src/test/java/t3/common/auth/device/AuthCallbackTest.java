/*
 * Checks how AuthCallback turns callback fields into an AuthResult and picks the redirect: an
 * error leads to the failure page with the error as a query parameter even when a code came too, a
 * code alone leads to the success page, and no fields give an invalid-code error.
 */
package t3.common.auth.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jetty.util.Fields;
import org.junit.jupiter.api.Test;

import t3.common.auth.oauth.AuthResult;
import t3.common.auth.oauth.redirect.RedirectBuilder;

class AuthCallbackTest {

    private final AuthCallback callback = new AuthCallback(new RedirectBuilder("http://127.0.0.1:1/ok"),
            new RedirectBuilder("http://127.0.0.1:1/failed"));

    /**
     * Reads names and values in pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Fields fields(String... kv) {
        Fields fields = new Fields();
        for (int i = 0; i < kv.length; i += 2) {
            fields.add(kv[i], kv[i + 1]);
        }
        return fields;
    }

    @Test
    void errorWinsOverCodeAndIsPassedToTheErrorPage() {
        AuthResult result = callback.parseCallback(fields("code", "c1", "error", "access_denied"));
        assertEquals("http://127.0.0.1:1/failed?error=access_denied", callback.buildRedirectUrl(result));
        AuthResult ok = callback.parseCallback(fields("code", "c1", "state", "s"));
        assertEquals("c1", ok.getCode());
        assertEquals("http://127.0.0.1:1/ok", callback.buildRedirectUrl(ok));
        assertEquals("Invalid authorization code", callback.parseCallback(fields()).getError());
    }
}
