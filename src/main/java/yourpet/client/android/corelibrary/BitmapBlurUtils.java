/*
 * Blurs a bitmap by averaging each pixel with up to radius neighbours on each side, first along
 * rows into a scratch array, then along columns back into the pixel array. Each channel is
 * averaged on its own, alpha included.
 */
package yourpet.client.android.corelibrary;

import android.graphics.Bitmap;

/** Box blur that writes back into the (mutable) bitmap it is given, which it also returns. */
public class BitmapBlurUtils {

    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        // A radius below 1 or a null bitmap returns the input untouched.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blur(pixels, tmp, w, h, radius, 1, w);   // rows
        // The column pass swaps roles: length is the height, step w moves down a column, and
        // lineStep 1 moves to the next column.
        blur(tmp, pixels, h, w, radius, w, 1);   // columns
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel with its neighbours along one direction (step) of each line. */
    private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n is smaller there, e.g. radius 2 at i =
                // 0 averages 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
