/*
 * Encodes text with zxing's QRCodeWriter into a BitMatrix, then copies it pixel by pixel into an
 * ARGB bitmap.
 */
package callara.client.android.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes (needs com.google.zxing:core on the class path).
 */
public class QrcodeUtils {
    /**
     * The requested width and height. zxing can return a larger matrix when the code needs more
     * room, which is why the loop uses the matrix's actual size.
     */
    private static final int QRCODE_SIZE = 500;

    /** A black on white QR code of the UTF-8 content, QRCODE_SIZE pixels square. */
    public static Bitmap createQrcode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of zxing's default of four leaves more of the bitmap
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // Throws WriterException when the content cannot be encoded, for example when it is too
        // long for a QR code.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) goes to index y * width + x, so (3, 2) in a
                // 500-wide matrix lands at index 1003.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
