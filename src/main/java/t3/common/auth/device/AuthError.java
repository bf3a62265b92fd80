/*
 * Holds an OAuth error, parsed into a known or custom OAuthError, together with its description,
 * and is built from a deserialized ErrorResponse.
 */
package t3.common.auth.device;

import t3.common.auth.device.json.ErrorResponse;

public class AuthError {
    private OAuthError error;
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setError(OAuthError error) {
        this.error = error;
    }

    public OAuthError getError() {
        return error;
    }

    /**
     * A missing error_description is replaced with fixed placeholder text, so objects built here
     * never have a null description.
     */
    public static AuthError fromResponse(ErrorResponse response) {
        var authError = new AuthError();
        authError.setError(OAuthError.parse(response.getError()));
        authError.setDescription(
                (String) response.getErrorDescription().orElse("Value was not provided by the IDP"));

        return authError;
    }
}
