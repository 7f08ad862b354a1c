/*
 * Draws a two-handle crop frame over a strip, plus a playback marker inside it, and turns
 * horizontal drags into handle offsets. Touches go through a GestureDetector: onDown stores the
 * hit handle in mDirection, and onScroll clamps and applies the move. OnCropListener hears each
 * move and each release. A separate ObjectAnimator drives mPhaseX from 0 to 1 to sweep the marker.
 * getRealPhaseX rescales that value to start from the last pause point, so a cancelled run resumes
 * where it stopped. Callers read the crop as fractions of the frame through getLeftOffset and
 * getRightOffset.
 */
package callara.client.android.media.video.crop.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.media.video.crop.CropVideoActivity;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

/**
 * 视频裁剪的左右滑动
 * 
 * 两种状态：
   拖动裁剪框
   播放动画
 * 
 */
public class CropView extends View implements ValueAnimator.AnimatorUpdateListener {
    
    /**
     * Handle sizes of 10dp by 32dp are computed once, when the class loads, from the application
     * context. VideoPriViewList also reads them to size its spacers and thumbnails.
     */
    public static int _drawableWidth = ScreenUtils.dp2px(BaseApplication.app, 10);
    public static int _drawableHeight = ScreenUtils.dp2px(BaseApplication.app, 32);
    
    /**
     * Told only when the marker animation reaches its end without being cancelled.
     */
    public interface OnCropVideoPlayListener {
        public void onPlayVideoEnd();
    }
    
    /**
     * onCrop fires on every scroll step of a drag; onCropUp fires on each ACTION_UP the view
     * receives.
     */
    public interface OnCropListener {
        public void onCrop();
        public void onCropUp();
    }
    
    private OnCropListener mCropListener;
    //裁剪框最小允许边距
    private float mMinSpace;
    //移动方向：1：左   2：右  0：无 
    private int mDirection = 0; 
    ObjectAnimator mObjectAnimator;
    /**
     * Fraction of the current run, written by the animator through setPhaseX; getRealPhaseX maps
     * it onto the whole frame.
     */
    protected float mPhaseX = 0f;
    /**
     * Set by onAnimationCancel so that the onAnimationEnd following a cancel records a pause point
     * instead of reporting the end.
     */
    private boolean mHasCancel = false;
    /**
     * Real phase at which the last run was cancelled; stopAnim clears it to 0.
     */
    private float mLastPausePhaseX = 0;

    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mFrontBackgroundPaint;
    /**
     * Both offsets are distances from the view's own edge to the outer edge of a handle, starting
     * at mMargin12 (12dp). onScroll never lets them drop below that.
     */
    private int mRightOffset;
    private int mMargin12;
    private int mLeftOffset;
    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private Drawable mProgressDrawable;
    private GestureDetector mGesture;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(getResources().getColor(R.color.ffcc00));
        progressPaint.setStyle(Paint.Style.FILL);
        
        mFrontBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFrontBackgroundPaint.setColor(getResources().getColor(R.color.transparent_black_30));
        mFrontBackgroundPaint.setStyle(Paint.Style.FILL);
        
        mMargin12 = mRightOffset = ScreenUtils.dp2px(getContext(), 12);
        mLeftOffset = mMargin12;
        mLeftDrawable = getResources().getDrawable(R.drawable.crop_video_left);
        mRightDrawable = getResources().getDrawable(R.drawable.crop_video_right);
        mProgressDrawable = getResources().getDrawable(R.drawable.crop_video_progress);

        mGesture = new GestureDetector(getContext(), new GestureListener());
        initView();
    }

    private void initView() {
        // The property name "phaseX" makes the animator call setPhaseX on this view by reflection,
        // so that setter's name and signature must stay as they are.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        // Each animation frame only posts a redraw; drawProgress then reads the new phase.
        mObjectAnimator.addUpdateListener(this);
    }
    
    public void setOnCropListener(OnCropListener l) {
        this.mCropListener = l;
    }
    
    public void setMinSpacePercent(float space) {
        this.mMinSpace = space;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The masks and frame lines go over the handles, and the progress marker is drawn last so
        // it stays on top.
        drawLeftDrawable(canvas, mLeftDrawable, mLeftOffset);
        drawRightDrawable(canvas, mRightDrawable, mRightOffset);
        drawFrontGround(canvas);
        drawLine(canvas);
        drawProgress(canvas);
    }
    
    public void drawFrontGround(Canvas canvas) {
        {
            //左遮罩
            float left = 0;
            float right = mLeftOffset;
            float top = 0;
            // The left mask's height is the screen width divided by
            // CropVideoActivity._preViewCount, while the right mask uses the view height.
            float bottom = ScreenUtils.getScreenWidth(getContext()) / CropVideoActivity._preViewCount;
            canvas.drawRect(left, top, right, bottom, mFrontBackgroundPaint);
        }
        {
            //右遮罩
            float right = mRightOffset;
            // The right mask spans from screenWidth - mRightOffset to the screen width, so it
            // lines up with the right handle only when the view is as wide as the screen.
            float left = ScreenUtils.getScreenWidth(getContext()) - right;
            float top = 0;
            float bottom = getHeight();
            canvas.drawRect(left, top, ScreenUtils.getScreenWidth(getContext()), bottom, mFrontBackgroundPaint);
        }
    }

    public void drawLine(Canvas canvas) {
        //截取区域上边框
        canvas.drawRect(mLeftOffset + _drawableWidth, 0, getWidth() - mRightOffset - _drawableWidth, ScreenUtils.dp2px(getContext(), 1), progressPaint);
        //截取区域下边框
        canvas.drawRect(mLeftOffset + _drawableWidth, getHeight() - ScreenUtils.dp2px(getContext(), 1), getWidth() - mRightOffset - _drawableWidth, getHeight(), progressPaint);
    }
    
    public void drawProgress(Canvas canvas) {
        // At a real phase of exactly 0 the marker is not drawn, so a reset view shows no marker.
        if (getRealPhaseX() != 0) {
            float start = mLeftOffset + _drawableWidth;
            // max is the track length between the handles' inner edges. For example, width 1080,
            // offsets 36 and 36 and handle 30 give 1080 - 72 - 60 = 948, so phase 0.5 puts the
            // marker at 66 + 474 = 540.
            float max = getWidth() - mLeftOffset - mRightOffset - _drawableWidth * 2;
            float left = start + max * getRealPhaseX();
            canvas.save();
            canvas.translate(left, 0);
            mProgressDrawable.setBounds(0, 0,
                    ScreenUtils.dp2px(getContext(), 5),
                    ScreenUtils.dp2px(getContext(), 32));
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawLeftDrawable(Canvas canvas, Drawable drawable, int offset) {
        drawSelectDrawable(canvas, drawable, offset);
    }
    
    private void drawRightDrawable(Canvas canvas, Drawable drawable, int offset) {
        int width = getMeasuredWidth();
        // The right offset is measured from the right edge, so the handle's left x is width -
        // offset - handle width.
        drawSelectDrawable(canvas, drawable, width - offset - _drawableWidth);
    }
    
    private void drawSelectDrawable(Canvas canvas, Drawable drawable, int offsetX) {
        if (drawable != null) {
            // save and restore scope the translate, so the next drawable starts from the
            // untranslated canvas.
            canvas.save();
            canvas.translate(offsetX, 0);
            drawable.setBounds(0, 0, _drawableWidth, _drawableHeight);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
    
    public float getLeftOffset() {
        // Fraction of the frame the left handle has moved inward. With a 948 px frame and
        // mLeftOffset = 36 + 237, this returns 0.25.
        return 1.0f * (mLeftOffset - mMargin12) / getCropFrameWidth();
    }
    
    public float getRightOffset() {
        // The right handle's inner edge as a fraction of the frame, counted from the left.
        // mRightOffset = 36 + 237 on a 948 px frame gives 0.75.
        return 1 - 1.0f * ((mRightOffset - mMargin12)) / getCropFrameWidth();
    }
    
    public int getCropFrameWidth() {
        // Width of the full crop frame with both handles at their 12dp start. getLeftOffset,
        // getRightOffset and getMinSpace all scale by it.
        return getWidth() - mMargin12 * 2 - _drawableWidth * 2;
    }
    
    public void setLeftOffset(int offset) {
        mLeftOffset = offset;
    }
    
    public void setRightOffset(int offset) {
        mRightOffset = offset;
    }
    
    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void invalidateProgress(float progress) {
        setPhaseX(progress);
        postInvalidate();
    }
    
    public float getMinSpace() {
        // Turns the fraction given to setMinSpacePercent into pixels of the frame width; it is 0
        // until that setter is called.
        return mMinSpace * (getWidth() - _drawableWidth * 2 - mMargin12 * 2);
    }
    
    /**
     * Returns the drag distance to apply, shortened so the gap between the handles' inner edges
     * never falls below getMinSpace. GestureDetector's distanceX is the previous x minus the
     * current x, so a positive value is a move to the left.
     */
    private float checkMove(int direction, int left, int right, float distance) {
        if (direction == 1) {
            if (getWidth() - (left - distance) - right - _drawableWidth * 2 > getMinSpace()) {
                //没有超过最小值
                return distance;
            } else {
                //刚好等于最小值
                return getMinSpace() - (getWidth() - left - right - _drawableWidth * 2); 
            }
        }
        if (direction == 2) {
            // The right offset grows by distance, so a positive distance (finger moving left)
            // narrows the gap.
            if (getWidth() - (right + distance) - left - _drawableWidth * 2 > getMinSpace()) {
                return distance;
            } else {
                // The current gap minus the minimum, so right + distance leaves a gap of exactly
                // getMinSpace.
                return getWidth() - right - left - getMinSpace() - _drawableWidth * 2; 
            }
        }
        return 0;
    }
    
    /**
     * 是否点击了Drawable
     * 
     * @return 0：没点中；1：左Drawable；2： 右Drawable
     */
    private int getTouchDirection(MotionEvent e2) {
        // Each hit zone is the handle width plus half the minimum space, on either side of
        // mLeftOffset and of width - mRightOffset. The left test runs first, so where the zones
        // overlap the left handle wins.
        return (Math.abs(e2.getX() - mLeftOffset) < _drawableWidth + getMinSpace() / 2.0f)? 1 : (Math.abs(e2.getX() - (getWidth() - mRightOffset)) < _drawableWidth + getMinSpace() / 2.0f) ? 2 :0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns false when no handle is hit. On such a press this view returns false for
        // ACTION_DOWN and does not receive the rest of that gesture.
        boolean handle = mGesture.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCropListener != null) {
                //触摸事件停止
                mCropListener.onCropUp();
            }
        }
        return handle;
    }
    
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mDirection = getTouchDirection(e);
            return mDirection != 0;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mDirection == 1) {
                //left
                distanceX = checkMove(mDirection, mLeftOffset, mRightOffset, distanceX);
                // checkMove limits the inner side; max keeps the handle from passing the 12dp
                // margin on the outer side. The int cast drops fractional pixels.
                mLeftOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mLeftOffset - distanceX);
                postInvalidate();
            } else if (mDirection == 2) {
                //right
                distanceX = checkMove(mDirection, mLeftOffset, mRightOffset, distanceX);
                mRightOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mRightOffset + distanceX);
                postInvalidate();
            }
            // Called after every scroll step, even when the clamp left the offset unchanged.
            if (mCropListener != null) {
                mCropListener.onCrop();
            }
            return true;
        }

    }
    
    public void startCropAnim(final OnCropVideoPlayListener listener, float duration) {
        // Only the unplayed part of the sweep is timed, while phaseX still runs from 0 to 1.
        // Duration is in seconds, so 15 s at a real phase of 0.4 gives 0.6 * 15 * 1000 = 9000 ms.
        int realDuration = (int) ((1 - getRealPhaseX()) * duration * 1000);
        mObjectAnimator.setDuration(realDuration);
        // Listeners from earlier runs are dropped so each start reports only to the listener
        // passed now. The update listener added in initView is separate and stays.
        mObjectAnimator.removeAllListeners();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animator also calls onAnimationEnd after a cancel, so this flag tells a
                // pause apart from a finished sweep.
                if (!mHasCancel) {
                    listener.onPlayVideoEnd();
                } else {
                    mHasCancel = false;
                    // Read before setPhaseX(0) below; otherwise the pause point would fall back to
                    // the previous one.
                    mLastPausePhaseX = getRealPhaseX();
                }
                // Resetting the run phase leaves getRealPhaseX equal to mLastPausePhaseX, which is
                // where the next startCropAnim resumes.
                setPhaseX(0f);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                mHasCancel = true;
            }
        });
        mObjectAnimator.start();
    }
    
    public float getPhaseX() {
        return mPhaseX;
    }
    
    public float getRealPhaseX() {
        // Maps the run's 0..1 onto the part after the last pause. Paused at 0.4 with phase 0.5,
        // this gives 0.4 + 0.6 * 0.5 = 0.7.
        return mLastPausePhaseX + (1 - mLastPausePhaseX) * getPhaseX();
    }
    
    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        postInvalidate();
    }

    public void pauseAnim() {
        if (mObjectAnimator.isRunning()) {
            // cancel leads to onAnimationCancel and then onAnimationEnd, which stores the pause
            // point.
            mObjectAnimator.cancel();
        }
    }
    
    public void stopAnim() {
        pauseAnim();
        // reset runs after pauseAnim, so the pause point just stored by the cancel is cleared and
        // the marker is hidden.
        reset();
    }

    private void reset() {
        mLastPausePhaseX = 0;
        invalidateProgress(0);
    }
}
