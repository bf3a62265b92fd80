/*
 * Jackson binding for the JSON body of a device authorization response. Unknown properties are
 * ignored, so extra fields from the provider do not make deserialization fail.
 */
package t3.common.auth.device.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCodeResponse {
    @JsonProperty("user_code")
    private String userCode;

    @JsonProperty("device_code")
    private String deviceCode;

    /**
     * Accepts either verification_uri or the alternative key verification_url; both land in this
     * field.
     */
    @JsonProperty("verification_uri")
    @JsonAlias("verification_url")
    private String verificationUri;

    /**
     * Missing numeric fields stay 0, because primitives cannot be null.
     */
    @JsonProperty("expires_in")
    private int expiresIn;

    /** seconds */
    @JsonProperty("interval")
    private int interval;

    public DeviceCodeResponse() {}

    public String getUserCode() {
        return userCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getInterval() {
        return interval;
    }
}
