/*
 * Static bitmap helpers built on BitmapFactory and Canvas. They copy bitmaps, read an image's size
 * without decoding its pixels, snapshot views, scale, stack bitmaps, and save to a file. Each
 * helper that draws allocates a new ARGB_8888 bitmap and leaves its inputs unchanged.
 */
package callara.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        // getConfig can return null for some bitmaps, and ARGB_8888 is used then. The copy is
        // mutable.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /** Width and height of an image file, read from its header only. */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile return null and fill only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** What a laid-out view shows now. */
    public static Bitmap getViewBitmap(View view) {
        // Both sides are at least 1, because createBitmap throws on zero, which a view that has
        // not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lays a (detached) view out at exactly width x height and draws it. */
    public static Bitmap makeViewBitmap(View view, int width, int height) {
        // EXACTLY specs force the size, whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return getViewBitmap(view);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // filter true smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The foreground drawn over the background, at the background's size. */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        // Both bitmaps are drawn at the top-left corner, so any part of the foreground beyond the
        // background's size is cut off.
        canvas.drawBitmap(foreground, 0, 0, null);
        return result;
    }

    /**
     * The top bitmap centred above the bottom one, overlapping its upper edge by offset pixels,
     * or null when either is missing.
     */
    public static Bitmap montageBitmapWithBottomHorizontalCenter(Bitmap top, Bitmap bottom, int offset) {
        if (top == null || bottom == null) {
            return null;
        }
        int width = Math.max(top.getWidth(), bottom.getWidth());
        // For example, a top 100 high, a bottom 80 high and offset 20 put the bottom at y 80,
        // making the result 160 high. An offset larger than the top's height clamps the start to
        // 0.
        int bottomY = Math.max(0, top.getHeight() - offset);
        Bitmap result = Bitmap.createBitmap(width, Math.max(top.getHeight(), bottomY + bottom.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, bottomY, null);
        // The top is drawn after the bottom, so it covers the overlapping band.
        canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0, null);
        return result;
    }

    /** PNG for a .png file, JPEG otherwise. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            boolean png = file.getName().toLowerCase().endsWith(".png");
            // PNG is lossless and ignores the quality value, while JPEG is saved at 90 and loses
            // transparency.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
