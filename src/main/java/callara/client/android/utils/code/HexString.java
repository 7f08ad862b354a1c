/*
 * Converts between bytes and hex text; MD5 uses bufferToHex for its digest.
 */
package callara.client.android.utils.code;

/** Bytes to lower-case hex and back (two characters per byte, either case accepted). */
public class HexString {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String bufferToHex(byte[] buffer) {
        StringBuilder builder = new StringBuilder(buffer.length * 2);
        for (byte b : buffer) {
            // Masking after the shift drops the sign extension of negative bytes: -91 gives a5
            // rather than a negative array index.
            builder.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }

    public static byte[] hexToBuffer(String hex) {
        byte[] buffer = new byte[hex.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            // Reads two characters at a time in base 16; a pair that is not hex throws
            // NumberFormatException.
            buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
