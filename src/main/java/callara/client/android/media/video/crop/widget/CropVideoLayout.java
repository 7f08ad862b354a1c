/*
 * Square video area that plays a clip, frames it for cropping and shows a still preview over it. A
 * ScalableVideoView does the playing, and its callbacks are forwarded to one outside
 * VideoViewCallback; the play button is shown on pause or completion and hidden on start. Touches
 * go to a GestureDetector built on first use. In FOCUS_CROP mode a scroll moves the focus point
 * along the scaled axis. A tap outside the video toggles a black or white background, and a tap on
 * the video pauses it. The preview's Fresco hierarchy follows the video's scale mode and focus, so
 * the still matches the frame.
 */
package callara.client.android.media.video.crop.widget;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.media.video.record.widget.BaseVideoView;
import callara.client.android.media.video.record.widget.ScalableVideoView;
import callara.client.android.media.video.record.widget.ScaleManager.ScalableType;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class CropVideoLayout extends FrameLayout {

    private ScalableVideoView mVideoView;
    private View mPlayView;
    private SimpleDraweeView mVideoPreView;
    private BaseVideoView.VideoViewCallback mCallBack;
    /**
     * True selects a black background and false a white one. It starts true, so the first tap
     * outside the video switches to white.
     */
    private boolean mIsBackground;
    /**
     * Screen width in pixels, also used as the height: every offset and hit test treats the layout
     * as a square.
     */
    private int mViewWidth;
    /**
     * Reused builder: each change of scale type or focus builds a new hierarchy and sets it on the
     * preview.
     */
    private GenericDraweeHierarchyBuilder mHierarchyBuilder;

    public CropVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsBackground = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewWidth = ScreenUtils.getScreenWidth(getContext());
        mHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        mVideoView = (ScalableVideoView) findViewById(R.id.videoView);
        // The focus starts at the centre.
        mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
        mVideoPreView = (SimpleDraweeView) findViewById(R.id.preview);
        mVideoPreView.getLayoutParams().width = mViewWidth;
        mVideoPreView.getLayoutParams().height = mViewWidth;
        mPlayView = findViewById(R.id.play1);
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mDetector == null) {
                    mDetector = new GestureDetector(getContext(), new GestureListener());
                }
                mDetector.onTouchEvent(motionEvent);
                if(motionEvent.getAction() == MotionEvent.ACTION_UP
                        && mVideoView.getScaleType() == ScalableType.FOCUS_CROP) {
                    mHierarchyBuilder.setActualImageFocusPoint(mVideoView.getFocusPoint());
                    mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                    mVideoPreView.setHierarchy(mHierarchyBuilder.build());
                }
                return true;
            }
        });
        // Completion shows the play button and is reported to the outside callback as a pause.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayView.setVisibility(View.VISIBLE);
                if (mCallBack != null) {
                    mCallBack.onPause(mp);
                }
            }
        });

        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlay();
            }
        });

        mVideoView.setVideoViewCallback(new BaseVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                if (mCallBack != null) {
                    mCallBack.onScaleChange(isFullscreen);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                seekTo(0);
                if (mCallBack != null) {
                    mCallBack.onPrepared(mediaPlayer);
                }
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                mPlayView.setVisibility(View.VISIBLE);
                if (mCallBack != null) {
                    mCallBack.onPause(mediaPlayer);
                }
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                mPlayView.setVisibility(View.GONE);
                if (mCallBack != null) {
                    mCallBack.onStart(mediaPlayer);
                }
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
                if (mCallBack != null) {
                    mCallBack.onBufferingStart(mediaPlayer);
                }
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
                if (mCallBack != null) {
                    mCallBack.onBufferingEnd(mediaPlayer);
                }
            }
        });
    }

    /**
     * Only one outside callback is held: setting another replaces it, and null stops the
     * forwarding.
     */
    public void setVideoViewCallBack(BaseVideoView.VideoViewCallback videoCallBack) {
        mCallBack = videoCallBack;
    }

    /**
     * The argument is in seconds; the fraction is kept in the conversion, so 3.9 seeks to 3900 ms.
     */
    public void seekTo(float second) {
        int mills = (int) (second * 1000);
        mVideoView.seekTo(mills);
    }

    /**
     * Shows the still over the video until hidePreView removes it.
     */
    public void preView(Uri uri) {
        mVideoPreView.setVisibility(View.VISIBLE);
        mVideoPreView.setImageURI(uri);
    }

    public void hidePreView() {
        mVideoPreView.setVisibility(View.GONE);
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void startPlay() {
        mVideoView.start();
    }

    public void pausePlay() {
        mVideoView.pause();
    }

    public void resumePlay() {
        mVideoView.resume();
    }

    GestureDetector mDetector;

    /**
     * Returns the focus fraction, from 0 to 1, along the cropped axis: y when the video is scaled
     * taller than the view, x otherwise.
     */
    public float getCropOffset() {
        return mVideoView.getSy() > 1 ? mVideoView.getFocusPoint().y : mVideoView.getFocusPoint().x;
    }

    /**
     * FOCUS_CROP recentres the focus at 0.5, 0.5 for both the video and the preview. Any other
     * type is applied as given, and the preview switches to FIT_CENTER with no focus point.
     */
    public void setCropMode(ScalableType scalableType) {
        if(ScalableType.FOCUS_CROP == scalableType) {
            mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
            mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            mHierarchyBuilder.setActualImageFocusPoint(new PointF(0.5f, 0.5f));
            mVideoPreView.setHierarchy(mHierarchyBuilder.build());
        }else {
            mVideoView.setScaleType(scalableType);
            mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            mHierarchyBuilder.setActualImageFocusPoint(null);
            mVideoPreView.setHierarchy(mHierarchyBuilder.build());
        }
    }

    public ScalableType getCropMode() {
        return mVideoView.getScaleType();
    }

    public boolean isBackGround() {
        return mIsBackground;
    }

    private void refreshVideoBackground() {
        // Black when mIsBackground is true, white when it is false.
        setBackgroundColor(getResources().getColor(mIsBackground?android.R
                .color.black: android.R.color.white));
    }

    /**
     * Any point counts as on the video unless the video is shrunk on one axis. For example, width
     * 1080 and sx 0.5 give a 540 px band from 270 to 810, so x = 100 is outside. When only sy is
     * below 1, the same test runs on y, using the width as the height of the square view.
     */
    private boolean isTouchVideo(float x, float y) {
        boolean isTouch = true;
        if(mVideoView.getSx() < 1) {
            float width = mViewWidth * mVideoView.getSx();
            float left = (mViewWidth - width) / 2;
            float right = left + width;
            if(x < left || x > right) {
                isTouch = false;
            }
        }else if (mVideoView.getSy() < 1) {
            float width = mViewWidth * mVideoView.getSy();
            float top = (mViewWidth - width) / 2;
            float bottom = top + width;
            if(y < top || y > bottom) {
                isTouch = false;
            }
        }
        return isTouch;
    }

    /**
     * Clamps a pixel offset to the range 0 to mViewWidth, which keeps the focus fraction between 0
     * and 1.
     */
    private float checkOffset(float value) {
        if(value < 0) {
            value = 0;
        }else if(value > mViewWidth){
            value = mViewWidth;
        }
        return value;
    }
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * In FOCUS_CROP, the focus on the scaled axis is turned into pixels, moved by twice the
         * scroll distance, clamped and turned back into a fraction, with the other axis fixed at
         * 0.5. For example, width 1080 and focus x 0.5 give 540; distanceX 30 adds 60, so the
         * focus becomes 600 / 1080, about 0.556. GestureDetector gives the distance as previous
         * minus current position, so dragging left raises the focus. Other modes leave the event
         * unconsumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {
            boolean consued = true;
            if(mVideoView.getScaleType() == ScalableType.FOCUS_CROP) {
                boolean isScaleX = mVideoView.getSx() > 1;
                float offset;
                if (isScaleX) {
                    offset = mVideoView.getFocusPoint().x * mViewWidth;
                } else {
                    offset = mVideoView.getFocusPoint().y * mViewWidth;
                }
                float distance = !isScaleX?distanceY:distanceX;
                distance = 2 * distance;
                offset = checkOffset(offset + distance);
                if (isScaleX) {
                    mVideoView.setFocusScaleType(new PointF(offset/mViewWidth, 0.5f));
                } else {
                    mVideoView.setFocusScaleType(new PointF(0.5f, offset/mViewWidth));
                }
            }else {
                consued = false;
            }
            return consued;
        }

        /**
         * A tap outside the shown video toggles the background colour; a tap on the video pauses
         * playback.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(!isTouchVideo(e.getX(), e.getY())) {
                mIsBackground = !mIsBackground;
                refreshVideoBackground();
            }else {
                mVideoView.pause();
            }
            return super.onSingleTapUp(e);
        }

    }
}
