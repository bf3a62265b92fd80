package t3.common.license.registration;

/**
 * The e-mail verification state of the registered user. No verification takes place in this build, so no address is
 * verified.
 */
public final class EditorSupportBase {

    private EditorSupportBase() {
    }

    public static boolean isEmailVerified() {
        // Always false.
        return false;
    }
}
