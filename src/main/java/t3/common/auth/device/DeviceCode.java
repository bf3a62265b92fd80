/*
 * Holds the result of a device authorization request: the code shown to the user, the code the
 * client polls with, the verification URI, the lifetime and the polling interval. fromResponse
 * copies a deserialized DeviceCodeResponse into it and turns the interval seconds into a Duration.
 */
package t3.common.auth.device;

import java.time.Duration;

import t3.common.auth.device.json.DeviceCodeResponse;

public class DeviceCode {
    private String userCode;

    private String deviceCode;

    private String verificationUri;

    /**
     * Lifetime as received, kept as a plain count rather than a Duration.
     */
    private int expiresIn;

    /**
     * Wait between polls; for example, an interval of 5 in the response becomes
     * Duration.ofSeconds(5).
     */
    private Duration interval;

    public DeviceCode() {}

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

    public Duration getInterval() {
        return interval;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setVerificationUri(String verificationUri) {
        this.verificationUri = verificationUri;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setInterval(Duration interval) {
        this.interval = interval;
    }

    public static DeviceCode fromResponse(DeviceCodeResponse response) {
        var deviceCode = new DeviceCode();
        deviceCode.setDeviceCode(response.getDeviceCode());
        // An absent interval deserializes to 0, which gives a zero Duration here.
        deviceCode.setInterval(Duration.ofSeconds(response.getInterval()));
        deviceCode.setExpiresIn(response.getExpiresIn());
        deviceCode.setVerificationUri(response.getVerificationUri());
        deviceCode.setUserCode(response.getUserCode());

        return deviceCode;
    }
}
