// Stand-in for the app's native signing library (libsign .so), which can't be had.
// sign1 is a real reversible cipher (AES/CBC with a key per key index; mode 1 encrypts, 2 decrypts), shared by
// the stand-in server in stubs/server to read and write the encrypted ProtoConverter bodies; sign2 is a digest
// (hex SHA-256 of the text under the key index).
package yourpet.client.android.sign;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeLibUtil {

    private static final NativeLibUtil INSTANCE = new NativeLibUtil();

    public static NativeLibUtil getInstance() {
        return INSTANCE;
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    /** Encrypts (mode 1) or decrypts (mode 2) data with the key of keyIndex. */
    public byte[] sign1(Context context, boolean debug, byte[] data, int keyIndex, int mode) {
        try {
            byte[] key = sha256("petstar-sign-key-" + keyIndex);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Hex digest of text signed with the key of keyIndex. */
    public String sign2(Context context, boolean debug, String text, int keyIndex) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : sha256(text + "petstar-sign-key-" + keyIndex)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
