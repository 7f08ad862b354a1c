// Stand-in for simplifyspan's SpecialImageUnit (cn.iwgang:simplifyspan, not served by any registry):
// a bitmap drawn inline at a given size. Gravity: 0 bottom of the line, 1 baseline, 2 centred in the line.
package cn.iwgang.simplifyspan.unit;

import android.graphics.Bitmap;

public class SpecialImageUnit {
    public static final int GRAVITY_BOTTOM = 0;
    public static final int GRAVITY_BASELINE = 1;
    public static final int GRAVITY_CENTER = 2;

    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private int mGravity = GRAVITY_BOTTOM;

    public SpecialImageUnit(Bitmap bitmap, int width, int height) {
        mBitmap = bitmap;
        mWidth = width;
        mHeight = height;
    }

    public SpecialImageUnit setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getGravity() {
        return mGravity;
    }
}
