/*
 * Shows video through a transform matrix from ScaleManager that fits the frame to the view by
 * scale type, CENTER_CROP by default, and an optional focus point. The player's size reports store
 * the video size and rescale. setScaleType and setFocusScaleType rescale using that stored size.
 * getSx, getSy and getFocusPoint read the ScaleManager, which is only created on the first scaling
 * with non-zero size, so calling them earlier throws a NullPointerException.
 */
package callara.client.android.media.video.record.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class ScalableVideoView extends BaseVideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    private ScaleManager.ScalableType mScaleType = ScaleManager.ScalableType.CENTER_CROP; // default scale type

    ScaleManager scaleManager;

    public ScalableVideoView(Context context) {
        super(context);
        initView();
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Replaces the inherited size listener; each report stores the dimensions and rescales
        // with the point (0.5, 0.5).
        mOnVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                scaleVideoSize(mVideoWidth, mVideoHeight, new PointF(0.5f, 0.5f));
            }
        };
    }

    public float getSx() {
        return scaleManager.mCurrentSx;
    }

    public float getSy() {
        return scaleManager.mCurrentSy;
    }

    /**
     * Uses the last reported size; before any report both values are 0 and the call does nothing
     * except store the type.
     */
    public void setScaleType(ScaleManager.ScalableType scaleType) {
        mScaleType = scaleType;
        scaleVideoSize(mVideoWidth, mVideoHeight, null);
    }

    public void setFocusScaleType(PointF focusPoint) {
        mScaleType = ScaleManager.ScalableType.FOCUS_CROP;
        scaleVideoSize(mVideoWidth, mVideoHeight, focusPoint);
    }

    public PointF getFocusPoint() {
        return scaleManager.getFocusPoint();
    }

    public ScaleManager.ScalableType getScaleType() {
        return mScaleType;
    }

    private void scaleVideoSize(int videoWidth, int videoHeight, PointF point) {
        scaleVideoSize(videoWidth, videoHeight, mScaleType, point);
    }

    public void scaleVideoSize(int videoWidth, int videoHeight, ScaleManager.ScalableType scalableType, PointF point) {
        // A zero dimension means no size is known yet; returning here also skips creating the
        // ScaleManager.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        ScaleManager.Size viewSize = new ScaleManager.Size(getWidth(), getHeight());
        ScaleManager.Size videoSize = new ScaleManager.Size(videoWidth, videoHeight);
        // One ScaleManager is reused and given the new sizes, so the getters show the latest
        // computation.
        if (scaleManager == null) {
            scaleManager = new ScaleManager(viewSize, videoSize);
        } else {
            scaleManager.setSize(viewSize, videoSize);
        }

        scaleManager.setFocusPoint(point);
        Matrix matrix = scaleManager.getScaleMatrix(scalableType);
        // A null matrix leaves the previous transform in place.
        if (matrix != null) {
            setTransform(matrix);
            invalidate();
        }
    }
}
