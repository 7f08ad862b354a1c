// Stand-in for Fresco 1.7.1's Bitmaps (com.facebook.imagepipeline.nativecode), whose class loads
// libimagepipeline.so, of which Fresco ships only Android builds. It replaces the AAR's class in target/classes
// with the one member the app's pictures reach: the bitmap factory of Fresco's postprocessors (the blurred
// covers) reshaping a pooled bitmap, which the platform's Bitmap does without native help.
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import com.facebook.imageutils.BitmapUtil;

public class Bitmaps {

    /** Gives the bitmap the new size and config, which its memory must hold. */
    public static void reconfigureBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        if (bitmap.getAllocationByteCount() < width * height * BitmapUtil.getPixelSizeForBitmapConfig(config)) {
            throw new IllegalArgumentException("a " + width + "x" + height + " " + config + " bitmap needs more memory than "
                    + bitmap.getAllocationByteCount() + " bytes");
        }
        bitmap.reconfigure(width, height, config);
    }
}
