/*
 * Lays a crop frame over a bitmap and turns the framed area into a new bitmap. setupLayout
 * computes mScale and mImageRect (where the scaled bitmap sits in the view) and places mFrameRect.
 * It runs whenever the bitmap, the mode or the view size changes, so the frame is reset each time.
 * Touches move or resize mFrameRect in view coordinates, and onDraw paints the dimmed overlay,
 * frame, guides and handles from it. getCroppedBitmap maps the frame back to bitmap pixels by
 * dividing by mScale.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import callara.client.android.sharelib.R;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame is dragged by its
 * inside and resized by its corners, never leaving the image and never smaller than the minimum
 * size; in a fixed-ratio mode it keeps its ratio. getCroppedBitmap() cuts the framed part out of
 * the original bitmap (at the bitmap's own resolution); in CIRCLE mode the corners outside the
 * circle are left transparent.
 */
public class CropImageView extends ImageView {

    /**
     * The cropMode attribute is used as an index into values(), so reordering these constants
     * changes what layouts select.
     */
    public enum CropMode {
        /** Any ratio; the frame starts over the whole image. */
        RATIO_FREE,
        /** The ratio given to setCustomRatio. */
        RATIO_CUSTOM,
        /** A square frame cut out as a circle. */
        CIRCLE
    }

    /**
     * These values name the part of the frame the current gesture holds, as chosen on the down
     * event by findTouchArea.
     */
    private static final int TOUCH_NONE = 0, TOUCH_CENTER = 1, TOUCH_LT = 2, TOUCH_RT = 3, TOUCH_LB = 4, TOUCH_RB = 5;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    /**
     * View pixels per bitmap pixel, as set by setupLayout.
     */
    private float mScale = 1f;
    private CropMode mCropMode = CropMode.RATIO_FREE;
    private int mRatioX = 1;
    private int mRatioY = 1;
    private int mTouchArea = TOUCH_NONE;
    /**
     * Updated on every move, so each move applies only the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;

    private int mBackgroundColor;
    private int mOverlayColor;
    private int mFrameColor;
    private int mHandleColor;
    private int mGuideColor;
    private float mHandleSize;
    private float mTouchPadding;
    private float mMinFrameSize;
    private float mFrameStrokeWeight;
    private float mGuideStrokeWeight;
    private float mInitialFrameScale;
    private boolean mCropEnabled;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type makes the image follow the matrix set in setupLayout, which is
        // where mImageRect assumes the image is.
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, defStyle, 0);
        mCropMode = CropMode.values()[a.getInt(R.styleable.CropImageView_cropMode, 0)];
        mBackgroundColor = a.getColor(R.styleable.CropImageView_backgroundColor, Color.TRANSPARENT);
        mOverlayColor = a.getColor(R.styleable.CropImageView_overlayColor, 0xAA1C1C1C);
        mFrameColor = a.getColor(R.styleable.CropImageView_frameColor, Color.WHITE);
        mHandleColor = a.getColor(R.styleable.CropImageView_handleColor, Color.WHITE);
        mGuideColor = a.getColor(R.styleable.CropImageView_guideColor, 0xBBFFFFFF);
        mHandleSize = a.getDimension(R.styleable.CropImageView_handleSize, 14 * density);
        mTouchPadding = a.getDimension(R.styleable.CropImageView_touchPadding, 0);
        mMinFrameSize = a.getDimension(R.styleable.CropImageView_minFrameSize, 50 * density);
        mFrameStrokeWeight = a.getDimension(R.styleable.CropImageView_frameStrokeWeight, density);
        mGuideStrokeWeight = a.getDimension(R.styleable.CropImageView_guideStrokeWeight, density);
        // Clamped to the range 0.01 to 1; it is the share of the largest fitting frame that the
        // first frame takes.
        mInitialFrameScale = Math.max(0.01f, Math.min(1f, a.getFloat(R.styleable.CropImageView_initialFrameScale, 1f)));
        mCropEnabled = a.getBoolean(R.styleable.CropImageView_cropEnabled, true);
        Drawable src = a.getDrawable(R.styleable.CropImageView_imgSrc);
        a.recycle();
        if (src instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) src).getBitmap());
        }
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        setupLayout();
    }

    /**
     * Fixes the frame to ratioX:ratioY (both above zero) and switches to RATIO_CUSTOM.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        mRatioX = ratioX;
        mRatioY = ratioY;
        setCropMode(CropMode.RATIO_CUSTOM);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        setupLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupLayout();
    }

    /**
     * The framed part of the bitmap, or null while there is no bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null || mImageRect.isEmpty()) {
            return null;
        }
        // Example with mScale 0.5, the image at (0, 150) and the frame at (250, 150, 750, 650): x
        // = 250 / 0.5 = 500, y = 0, and w = h = 500 / 0.5 = 1000, so a 1000 by 1000 square is cut
        // from bitmap pixel (500, 0). The clamps keep the start inside the bitmap and the size at
        // least 1 and no larger than what remains.
        int x = clamp(Math.round((mFrameRect.left - mImageRect.left) / mScale), 0, mBitmap.getWidth() - 1);
        int y = clamp(Math.round((mFrameRect.top - mImageRect.top) / mScale), 0, mBitmap.getHeight() - 1);
        int w = clamp(Math.round(mFrameRect.width() / mScale), 1, mBitmap.getWidth() - x);
        int h = clamp(Math.round(mFrameRect.height() / mScale), 1, mBitmap.getHeight() - y);
        Bitmap cropped = Bitmap.createBitmap(mBitmap, x, y, w, h);
        if (mCropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An opaque circle is drawn first; SRC_IN then keeps the cropped pixels only where that
        // circle is and leaves the rest transparent.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Fits the bitmap into the view, centred, and puts the frame back in the middle of it at the
     * mode's ratio and the initial frame scale.
     */
    private void setupLayout() {
        int w = getWidth();
        int h = getHeight();
        // Before layout or without a bitmap, the empty mImageRect makes touch handling, the
        // overlay drawing and cropping all stand down.
        if (mBitmap == null || w == 0 || h == 0) {
            mImageRect.setEmpty();
            return;
        }
        // Fits the whole bitmap. Example: view 1000 by 800 and bitmap 2000 by 1000 give scale
        // min(0.5, 0.8) = 0.5, so the image is 1000 by 500 at (0, 150, 1000, 650).
        mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        float iw = mBitmap.getWidth() * mScale;
        float ih = mBitmap.getHeight() * mScale;
        mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mImageRect.left, mImageRect.top);
        setImageMatrix(mMatrix);

        // The frame starts at the full image width and drops to the image height when the ratio
        // would make it too tall. In the example above, CIRCLE gives fh 1000, cut to 500, so a 500
        // square frame at (250, 150, 750, 650); RATIO_FREE gives a frame equal to the image.
        float ratio = getRatio();
        float fw = iw;
        float fh = fw / ratio;
        if (fh > ih) {
            fh = ih;
            fw = fh * ratio;
        }
        fw *= mInitialFrameScale;
        fh *= mInitialFrameScale;
        mFrameRect.set(mImageRect.centerX() - fw / 2, mImageRect.centerY() - fh / 2,
                mImageRect.centerX() + fw / 2, mImageRect.centerY() + fh / 2);
        invalidate();
    }

    /**
     * Width over height of the frame; in RATIO_FREE the image's own, used only for the first frame.
     */
    private float getRatio() {
        if (mCropMode == CropMode.CIRCLE) {
            return 1f;
        } else if (mCropMode == CropMode.RATIO_CUSTOM) {
            return (float) mRatioX / mRatioY;
        }
        // Reads mImageRect, which is why setupLayout sets the image rect before asking for the
        // ratio.
        return mImageRect.width() / mImageRect.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropEnabled || mImageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchArea = findTouchArea(x, y);
                mLastX = x;
                mLastY = y;
                // Not consuming a down event outside the frame lets the gesture go to other views,
                // and this view then gets no further events for that gesture.
                return mTouchArea != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchArea == TOUCH_CENTER) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mTouchArea != TOUCH_NONE) {
                    moveCorner(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return mTouchArea != TOUCH_NONE;
            // Up, cancel and other actions end the gesture; clearing the touch area also hides the
            // guide lines.
            default:
                mTouchArea = TOUCH_NONE;
                invalidate();
                return true;
        }
    }

    private int findTouchArea(float x, float y) {
        // Corners are tested before the inside, and reach extends both ways from each edge, so a
        // touch just outside a corner still grabs it. With handle size 14 and no padding, a point
        // 10 px left of and 10 px above the top-left corner gives TOUCH_LT. Near an edge but away
        // from the corners, a touch inside the frame only moves it.
        float reach = mHandleSize + mTouchPadding;
        boolean left = Math.abs(x - mFrameRect.left) <= reach;
        boolean right = Math.abs(x - mFrameRect.right) <= reach;
        boolean top = Math.abs(y - mFrameRect.top) <= reach;
        boolean bottom = Math.abs(y - mFrameRect.bottom) <= reach;
        if (left && top) {
            return TOUCH_LT;
        } else if (right && top) {
            return TOUCH_RT;
        } else if (left && bottom) {
            return TOUCH_LB;
        } else if (right && bottom) {
            return TOUCH_RB;
        }
        return mFrameRect.contains(x, y) ? TOUCH_CENTER : TOUCH_NONE;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the step so the frame stops flush with the image instead of refusing to move.
        // Example: with the frame's left edge 10 px to the right of the image's left edge, dx -30
        // becomes -10.
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(mImageRect.right - mFrameRect.right, dx));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(mImageRect.bottom - mFrameRect.bottom, dy));
        mFrameRect.offset(dx, dy);
    }

    /**
     * Moves the touched corner while the opposite one stays; a move that would break the image
     * bounds or the minimum size is not taken. A fixed ratio takes the width from the move.
     */
    private void moveCorner(float dx, float dy) {
        boolean leftSide = mTouchArea == TOUCH_LT || mTouchArea == TOUCH_LB;
        boolean topSide = mTouchArea == TOUCH_LT || mTouchArea == TOUCH_RT;
        float w = mFrameRect.width() + (leftSide ? -dx : dx);
        float h = mFrameRect.height() + (topSide ? -dy : dy);
        // In CIRCLE and RATIO_CUSTOM the vertical movement is ignored and the height follows the
        // width. For example, at ratio 1 a 200 square frame dragged at its bottom-right by dx 20
        // and dy 5 becomes 220 by 220.
        if (mCropMode != CropMode.RATIO_FREE) {
            h = w / getRatio();
        }
        RectF next = new RectF(mFrameRect);
        if (leftSide) {
            next.left = next.right - w;
        } else {
            next.right = next.left + w;
        }
        if (topSide) {
            next.top = next.bottom - h;
        } else {
            next.bottom = next.top + h;
        }
        // The floor is the minimum size or the image's shorter side, whichever is smaller, so a
        // small image can still be framed.
        float min = Math.min(mMinFrameSize, Math.min(mImageRect.width(), mImageRect.height()));
        // The move is all or nothing, so a fast drag past an edge leaves the frame short of that
        // edge rather than flush with it.
        if (w >= min && h >= min && next.left >= mImageRect.left && next.top >= mImageRect.top
                && next.right <= mImageRect.right && next.bottom <= mImageRect.bottom) {
            mFrameRect.set(next);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes down before the image, so it shows only where the image does not
        // cover.
        canvas.drawColor(mBackgroundColor);
        super.onDraw(canvas);
        if (mImageRect.isEmpty()) {
            return;
        }
        Path overlay = new Path();
        // Even-odd filling leaves the area inside both shapes unfilled, so only the part of the
        // image outside the frame is dimmed.
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(mImageRect, Path.Direction.CW);
        if (mCropMode == CropMode.CIRCLE) {
            // A radius from the width alone matches the frame because CIRCLE keeps the frame
            // square.
            overlay.addCircle(mFrameRect.centerX(), mFrameRect.centerY(), mFrameRect.width() / 2, Path.Direction.CW);
        } else {
            overlay.addRect(mFrameRect, Path.Direction.CW);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOverlayColor);
        canvas.drawPath(overlay, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mFrameColor);
        mPaint.setStrokeWidth(mFrameStrokeWeight);
        // The frame outline stays rectangular even in CIRCLE mode.
        canvas.drawRect(mFrameRect, mPaint);
        // Guides at the thirds appear only while a gesture holds the frame.
        if (mTouchArea != TOUCH_NONE) {
            mPaint.setColor(mGuideColor);
            mPaint.setStrokeWidth(mGuideStrokeWeight);
            for (int i = 1; i < 3; i++) {
                float gx = mFrameRect.left + mFrameRect.width() * i / 3;
                float gy = mFrameRect.top + mFrameRect.height() * i / 3;
                canvas.drawLine(gx, mFrameRect.top, gx, mFrameRect.bottom, mPaint);
                canvas.drawLine(mFrameRect.left, gy, mFrameRect.right, gy, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mHandleColor);
        // Handles are circles of diameter mHandleSize centred on the corners.
        float r = mHandleSize / 2;
        canvas.drawCircle(mFrameRect.left, mFrameRect.top, r, mPaint);
        canvas.drawCircle(mFrameRect.right, mFrameRect.top, r, mPaint);
        canvas.drawCircle(mFrameRect.left, mFrameRect.bottom, r, mPaint);
        canvas.drawCircle(mFrameRect.right, mFrameRect.bottom, r, mPaint);
    }
}
