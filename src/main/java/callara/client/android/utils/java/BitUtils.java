/*
 * Reads or sets one bit by shifting: setBitValue(5, 1, 1) gives 7, any non-zero bit argument sets
 * the bit, and checkBitValue(7, 2) is true.
 */
package callara.client.android.utils.java;

/** Single bits of a byte; index 0 is the lowest bit, 7 the highest. */
public class BitUtils {

    public static boolean checkBitValue(byte value, int index) {
        return ((value >> index) & 1) == 1;
    }

    public static byte setBitValue(byte value, int index, byte bit) {
        return (byte) (bit == 0 ? value & ~(1 << index) : value | (1 << index));
    }
}
