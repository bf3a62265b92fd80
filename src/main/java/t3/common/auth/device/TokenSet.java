/*
 * Holds the tokens and lifetimes from a token grant, together with the subject they belong to.
 * Whether a set counts as authenticated depends only on whether a subject has been set, not on
 * whether any token is present.
 */
package t3.common.auth.device;

public class TokenSet {

    private String subject;

    private String accessToken;

    /**
     * The lifetime fields stay 0 when they are never set.
     */
    private int expiresIn;

    private int refreshExpiresIn;

    private String refreshToken;

    private String idToken;

    public TokenSet() {}

    public TokenSet(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public void setRefreshExpiresIn(int refreshExpiresIn) {
        this.refreshExpiresIn = refreshExpiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    /**
     * True after the subject constructor, or after setSubject with a non-null value; a set built
     * with the no-argument constructor stays unauthenticated even when it holds tokens.
     */
    public boolean isAuthenticated() {
        return subject != null;
    }
}
