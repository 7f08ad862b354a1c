/*
 * Computes the TextureView matrix that keeps a video's aspect ratio inside a view of another
 * shape. getScaleMatrix reads the sizes from setSize and, for FOCUS_CROP, the point from
 * setFocusPoint. It leaves the per-axis scales it used in mCurrentSx and mCurrentSy for callers to
 * read.
 */
package callara.client.android.media.video.record.widget;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Builds the TextureView matrix that shows a video of one size in a view of another size, for
 * centre crop, fit centre, or a crop around a focus point (fractions 0..1 of the video).
 */
public class ScaleManager {

    public enum ScalableType {
        CENTER_CROP, FIT_CENTER, FOCUS_CROP
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private Size mViewSize;
    private Size mVideoSize;
    /**
     * Fractions of the video: (0,0) keeps the left and top edges, (1,1) the right and bottom, and
     * the default centres the crop.
     */
    private PointF mFocusPoint = new PointF(0.5f, 0.5f);

    /** Scale of the video against the view on each axis after the last matrix. */
    public float mCurrentSx = 1f;
    public float mCurrentSy = 1f;

    public ScaleManager(Size viewSize, Size videoSize) {
        setSize(viewSize, videoSize);
    }

    public void setSize(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /** A null point keeps the current one. */
    public void setFocusPoint(PointF point) {
        if (point != null) {
            // A fresh, clamped copy, so later changes to the caller's PointF don't move the crop,
            // and values outside 0..1 can't shift the video past its edge.
            mFocusPoint = new PointF(clamp(point.x), clamp(point.y));
        }
    }

    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    public Matrix getScaleMatrix(ScalableType type) {
        if (mViewSize.width == 0 || mViewSize.height == 0) {
            // Returns null for a zero-sized view (not yet laid out), so callers must handle null.
            return null;
        }
        // A TextureView stretches the video to the view, so sx/sy undo that and apply the scale.
        float sx = (float) mVideoSize.width / mViewSize.width;
        float sy = (float) mVideoSize.height / mViewSize.height;
        // Example: a 1080×1920 view with 1920×1080 video gives sx 1.778 and sy 0.5625. Crop
        // divides by min to get 3.16 and 1; fit divides by max to get 1 and 0.316.
        float min = Math.min(sx, sy);
        float max = Math.max(sx, sy);
        Matrix matrix = new Matrix();
        if (type == ScalableType.FIT_CENTER) {
            mCurrentSx = sx / max;
            mCurrentSy = sy / max;
            // Scaling about the view centre leaves equal bands on both sides of the shrunk axis.
            matrix.setScale(mCurrentSx, mCurrentSy, mViewSize.width / 2f, mViewSize.height / 2f);
            return matrix;
        }
        mCurrentSx = sx / min;
        mCurrentSy = sy / min;
        // Centre crop is the same calculation with the focus fixed at the middle.
        PointF focus = type == ScalableType.FOCUS_CROP ? mFocusPoint : new PointF(0.5f, 0.5f);
        matrix.setScale(mCurrentSx, mCurrentSy);
        // The overflow past the view is shifted by the focus fraction. In the example, 1080 × 3.16
        // − 1080 ≈ 2333 px overflow, and a centred crop moves the video left by about 1167 px.
        float dx = (mViewSize.width * mCurrentSx - mViewSize.width) * focus.x;
        float dy = (mViewSize.height * mCurrentSy - mViewSize.height) * focus.y;
        matrix.postTranslate(-dx, -dy);
        return matrix;
    }

    private static float clamp(float f) {
        return f < 0f ? 0f : (f > 1f ? 1f : f);
    }
}
