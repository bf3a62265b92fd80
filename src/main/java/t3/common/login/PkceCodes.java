/*
 * Generates a PKCE verifier from 32 random bytes and derives its S256 challenge on demand.
 */
package t3.common.login;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class PkceCodes {

    private final String verifier;

    private PkceCodes(String verifier) {
        this.verifier = verifier;
    }

    public static PkceCodes create() {
        SecureRandom sr = new SecureRandom();
        byte[] code = new byte[32];
        sr.nextBytes(code);
        // 32 bytes encode to a 43-character, unpadded, URL-safe string.
        String verifier = Base64.encodeBase64URLSafeString(code);

        return new PkceCodes(verifier);
    }

    public String getVerifier() {
        return verifier;
    }

    public String getChallenge() {
        // Takes the SHA-256 of the verifier's text and encodes it as URL-safe Base64 without
        // padding; it is recomputed on each call but is always the same for one instance.
        byte[] bytes = DigestUtils.sha256(verifier);
        return Base64.encodeBase64URLSafeString(bytes);
    }
}
