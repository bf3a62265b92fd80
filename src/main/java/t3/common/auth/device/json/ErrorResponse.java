/*
 * Jackson binding for an OAuth error body with error and error_description, ignoring any other
 * properties.
 */
package t3.common.auth.device.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
    @JsonProperty("error")
    private String error;

    @JsonProperty("error_description")
    private String errorDescription;

    public ErrorResponse() {}

    public String getError() {
        return error;
    }

    /**
     * Wraps the description so that callers must handle its absence; AuthError puts a placeholder
     * in its place.
     */
    public Optional getErrorDescription() {
        return Optional.ofNullable(errorDescription);
    }
}
