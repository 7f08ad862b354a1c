/*
 * Hashes a string's UTF-8 bytes with MessageDigest and turns the 16-byte digest into text through
 * HexString. The checked missing-algorithm exception is rethrown unchecked, so callers need no try
 * block.
 */
package callara.client.android.utils.code;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest of a UTF-8 string, as 32 lower-case hex characters. */
public class MD5 {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexString.bufferToHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
