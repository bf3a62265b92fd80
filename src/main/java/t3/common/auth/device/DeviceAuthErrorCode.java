/*
 * Maps the two device-flow error strings that a polling client acts on to enum constants.
 */
package t3.common.auth.device;

public enum DeviceAuthErrorCode {

    AUTHORIZATION_PENDING("authorization_pending"),

    SLOW_DOWN("slow_down");

    private final String jsonValue;

    DeviceAuthErrorCode(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Matches the exact, case-sensitive wire string; any other value, including null, returns
     * null.
     */
    public static DeviceAuthErrorCode fromValue(String value) {
        for (DeviceAuthErrorCode errorCode : DeviceAuthErrorCode.values()) {
            if (errorCode.jsonValue.equals(value)) {
                return errorCode;
            }
        }
        return null;
    }
}
