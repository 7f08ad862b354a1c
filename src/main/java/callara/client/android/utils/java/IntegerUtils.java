/*
 * Rebuilds an int from four array bytes, masking each with 0xff so negative bytes don't
 * sign-extend.
 */
package callara.client.android.utils.java;

public class IntegerUtils {

    /** Reads four bytes from offset as a big-endian int. */
    public static int bytesToInt2(byte[] src, int offset) {
        return ((src[offset] & 0xff) << 24) | ((src[offset + 1] & 0xff) << 16)
                | ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
    }
}
