/*
 * Wraps an error string as a known DeviceAuthErrorCode or, when it is not recognised, as the raw
 * string itself. parse sets at most one of the two fields.
 */
package t3.common.auth.device;

public class OAuthError {

    private final DeviceAuthErrorCode code;
    private final String rawError;

    private OAuthError(DeviceAuthErrorCode code, String rawError) {

        this.code = code;
        this.rawError = rawError;
    }

    /**
     * For "slow_down", code is SLOW_DOWN and rawError is null. For "invalid_grant", code is null
     * and rawError keeps the text. A null input gives an unknown error with null raw text.
     */
    public static OAuthError parse(String value) {
        DeviceAuthErrorCode errorCode = DeviceAuthErrorCode.fromValue(value);
        if (errorCode != null) {
            return new OAuthError(errorCode, null);
        }

        return new OAuthError(null, value);
    }

    public boolean isKnown() {
        return code != null;
    }

    public DeviceAuthErrorCode getCode() {
        return code;
    }

    public String getRawError() {
        return rawError;
    }

    @Override
    public String toString() {
        if (isKnown()) {
            return code.name();
        }

        return "CUSTOM_ERROR[" + rawError + "]";
    }
}
