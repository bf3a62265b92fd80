package t3.common.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.SignInStandIn;
import t3.common.auth.LoginResult;
import t3.common.auth.LoginSettings;
import t3.common.auth.TokenClient;

class AuthorizationFlowTest {

    SignInStandIn standIn;

    @BeforeEach
    void start() throws Exception {
        standIn = SignInStandIn.start(0);
        System.setProperty("app.login.url", standIn.getUrl());
    }

    @AfterEach
    void stop() throws Exception {
        standIn.stop();
        System.clearProperty("app.login.url");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static HttpResponse<String> get(String url, String origin) throws Exception {
        return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
                HttpRequest.newBuilder(URI.create(url)).header("Origin", origin).build(), BodyHandlers.ofString());
    }

    @Test
    void browserSignInReachesTheLoopbackAndYieldsTheAccount() throws Exception {
        AuthorizationFlow flow = new AuthorizationFlow(new LoginSettings(), standIn.getUrl() + "/login", handler -> {
        });
        PkceCodes pkce = (PkceCodes) field(flow, "pkce");
        String authorize = standIn.getUrl() + "/authorize?response_type=code&code_challenge_method=S256&code_challenge="
                + pkce.getChallenge() + "&redirect_uri=" + URLEncoder.encode((String) field(flow, "redirectUri"), StandardCharsets.UTF_8);
        // Takes the first URL quoted in a fetch call of the returned page.
        Matcher page = Pattern.compile("fetch\\('([^']+)'").matcher(get(authorize, "http://localhost").body());
        assertTrue(page.find());
        HttpResponse<String> answer = get(page.group(1), "http://localhost:1234");
        assertTrue(answer.body().contains(SignInStandIn.EMAIL), answer.body());
        // Called from another origin, the answer carries no Access-Control-Allow-Origin header, so
        // a browser keeps it from that page's scripts.
        assertTrue(answer.headers().firstValue("Access-Control-Allow-Origin").isEmpty());
        // Waits up to 5 seconds; a flow that never finishes fails with TimeoutException.
        LoginResult result = (LoginResult) flow.getResultFuture().get(5, TimeUnit.SECONDS);
        assertEquals(SignInStandIn.EMAIL, result.getAccountDetails().getEmail());
    }

    @Test
    void codeIsRefusedWithoutTheMatchingVerifier() throws Exception {
        PkceCodes pkce = PkceCodes.create();
        HttpURLConnection connection = (HttpURLConnection) URI.create(standIn.getUrl()
                + "/authorize?code_challenge_method=S256&code_challenge=" + pkce.getChallenge() + "&redirect_uri=http://127.0.0.1:9/cb")
                .toURL().openConnection();
        // Redirects stay unfollowed so the Location header holding the code can be read;
        // getHeaderField sends the request.
        connection.setInstanceFollowRedirects(false);
        // The greedy .* removes everything up to the last code= and leaves only the code value.
        String code = connection.getHeaderField("Location").replaceFirst(".*code=", "");
        TokenClient client = new TokenClient(new LoginSettings());
        // A fresh verifier does not hash to the challenge sent above, so the exchange must throw.
        assertThrows(IOException.class, () -> client.exchange(PkceCodes.create().getVerifier(), "http://127.0.0.1:9/cb", code));
    }
}
