/*
 * Splits a short into two bytes; each cast keeps only the low eight bits.
 */
package callara.client.android.utils.java;

public class ShortUtils {

    /** Big-endian: the high byte first, the low byte at index 1. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
