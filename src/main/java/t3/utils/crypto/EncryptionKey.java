package t3.utils.crypto;

/**
 * The key that licence texts are decrypted with. This build holds no licence key scheme, so it decrypts nothing: every
 * result is empty, and a licence text is never obtained this way.
 */
public final class EncryptionKey {
    private static final EncryptionKey DEFAULT = new EncryptionKey();

    private EncryptionKey() {
    }

    public static EncryptionKey getDefault() {
        return DEFAULT;
    }

    /**
     * Both arguments are ignored; every call returns a new empty array.
     */
    public char[] decrypt(byte[] key, byte[] data) {
        return new char[0];
    }
}
