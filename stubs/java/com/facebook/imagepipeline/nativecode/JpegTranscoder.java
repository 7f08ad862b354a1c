// Stand-in for Fresco 1.7.1's JpegTranscoder (com.facebook.imagepipeline.nativecode), native code in
// libimagepipeline.so, of which Fresco ships only Android builds: the JPEG is decoded, scaled by
// scaleNumerator / 8, turned and encoded again with the platform's BitmapFactory and Bitmap. It replaces the
// AAR's class in target/classes; its members are those Fresco's resize-and-rotate step calls.
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JpegTranscoder {
    public static final int SCALE_DENOMINATOR = 8;

    /** rotationAngle: 0, 90, 180 or 270 degrees clockwise. */
    public static void transcodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator, int quality)
            throws IOException {
        // This stub checks only divisibility by 90, so 360 or -90 pass here. Fresco's
        // JpegTranscoder also requires the angle to lie between 0 and 270.
        if (rotationAngle % 90 != 0) {
            throw new IllegalArgumentException("rotationAngle=" + rotationAngle);
        }
        Matrix turn = new Matrix();
        turn.setRotate(rotationAngle);
        transcode(in, out, turn, scaleNumerator, quality);
    }

    /** exifOrientation: an EXIF orientation, 1 (as stored) to 8, undone so the picture stands upright. */
    public static void transcodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation,
            int scaleNumerator, int quality) throws IOException {
        if (exifOrientation < 1 || exifOrientation > 8) {
            throw new IllegalArgumentException("exifOrientation=" + exifOrientation);
        }
        Matrix turn = new Matrix();
        // each orientation is a turn, for 2, 4, 5 and 7 followed by a mirror image
        turn.setRotate(new int[]{0, 0, 0, 180, 180, 90, 90, 270, 270}[exifOrientation]);
        if (exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7) {
            turn.postScale(-1, 1);
        }
        transcode(in, out, turn, scaleNumerator, quality);
    }

    private static void transcode(InputStream in, OutputStream out, Matrix turn, int scaleNumerator, int quality)
            throws IOException {
        if (scaleNumerator < 1 || scaleNumerator > 16 || quality < 0 || quality > 100) {
            throw new IllegalArgumentException("scaleNumerator=" + scaleNumerator + " quality=" + quality);
        }
        Bitmap picture = BitmapFactory.decodeStream(in);
        if (picture == null) {
            throw new IOException("not a picture BitmapFactory decodes");
        }
        turn.preScale(scaleNumerator / (float) SCALE_DENOMINATOR, scaleNumerator / (float) SCALE_DENOMINATOR);
        Bitmap result = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
        if (!result.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("JPEG encoding failed");
        }
        if (result != picture) {
            result.recycle();
        }
        picture.recycle();
    }
}
