/*
 * Turns two encoded strings into license text. The first string is Base64-decoded into a key and
 * the second is hex-decoded into ciphertext. The default EncryptionKey decrypts the ciphertext
 * with that key, and LicenseText.extract pulls the license out of the result. loadLicense supplies
 * both strings from RuntimeFlags. A null result means an input was null or the decryption came
 * back empty.
 */
package t3.common.license;

import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

import org.pmw.tinylog.Logger;

import t3.common.license.standalone.LicenseText;
import t3.utils.crypto.EncryptionKey;
import t3.utils.runtime.RuntimeFlags;

public class LicenseDecoder {

    private static String decrypt(byte[] key, byte[] data) {
        EncryptionKey temporalDesKey = EncryptionKey.getDefault();
        char[] decryptedlicense = temporalDesKey.decrypt(key, data);
        // An empty decryption is treated as failure and returns null instead of handing an empty
        // string to extract.
        if (decryptedlicense.length == 0) {
            return null;
        }
        return LicenseText.extract(new String(decryptedlicense));
    }

    public static String decodeLicense(String salt1, String salt2) {
        if (salt1 == null || salt2 == null) {
            Logger.info("Null random strings.");
            return null;
        }
        Logger.info("random strings received.");
        // Malformed Base64 or hex input throws IllegalArgumentException from these decoders rather
        // than returning null.
        byte[] temporalDesKey = Base64.getDecoder().decode(salt1);
        byte[] licenseCa = DatatypeConverter.parseHexBinary(salt2);
        return decrypt(temporalDesKey,licenseCa);
    }

    public static String loadLicense() {
        return decodeLicense(RuntimeFlags.getEncodedKey(), RuntimeFlags.getEncodedLicense());
    }
}
