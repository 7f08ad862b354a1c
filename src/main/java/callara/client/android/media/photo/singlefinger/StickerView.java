/*
 * Keeps the sticker's placement in one Matrix from bitmap to view coordinates: drawing
 * concatenates it, corners() and centre() map through it to place the frame and buttons, and
 * inSticker inverts it for hit tests. The first onDraw with a measured width centres the bitmap.
 * On touch down a focusable view checks the corner buttons in a fixed order, then the body; moves
 * either translate the matrix for a drag or rebuild it from the copy taken at down for zoom and
 * rotate. Flip is only a mirror at draw time, so it never changes the matrix or the hit areas.
 * Without a bitmap from setWaterMark the view draws nothing and takes no touches.
 */
package callara.client.android.media.photo.singlefinger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker or bubble over the photo, moved, scaled and turned with one finger. While the view
 * is focusable it shows a frame and four buttons at the corners: delete (top left), input text
 * (top right, bubbles only), flip (bottom left) and zoom/rotate (bottom right, drag it). A
 * bubble's text is drawn inside its insets in its colour, with an outline of its stroke.
 */
public class StickerView extends View {

    public interface OnStickerListener {
        void onTouch(StickerView view);

        void onDelete(StickerView view);

        void onInput(StickerView view);
    }

    /**
     * Set on ACTION_DOWN, read by ACTION_MOVE, reset by ACTION_UP or ACTION_CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private Bitmap mBitmap;
    private Bitmap mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shown by default; setShowInputController(false) hides the input button and also stops its
     * hit test.
     */
    private boolean mShowInputController = true;
    private boolean mFlipped;
    /**
     * Makes the centring in onDraw happen only once.
     */
    private boolean mPlaced;
    private String mText;
    private int mTextColor, mStrokeColor, mStrokeWidth;
    private int mInsetLeft, mInsetTop, mInsetRight, mInsetBottom;
    private OnStickerListener mOnStickerListener;

    private int mMode = NONE;
    private final PointF mLast = new PointF();
    /**
     * Values from the start of a zoom drag; each move recomputes from them, so errors never build
     * up over moves.
     */
    private float mStartDistance, mStartAngle;
    private final Matrix mStartMatrix = new Matrix();

    public StickerView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // A 2 dp frame line and 16 sp text, scaled by the screen density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Any button may be null: a null button is neither drawn nor hit.
     */
    public void initControllerButton(Bitmap zoom, Bitmap delete, Bitmap flip, Bitmap input) {
        mZoomBitmap = zoom;
        mDeleteBitmap = delete;
        mFlipBitmap = flip;
        mInputBitmap = input;
    }

    /**
     * Insets are in bitmap pixels and bound the text box; a stroke width of 0 means no outline,
     * and a text colour of 0 is drawn as black.
     */
    public void setWaterMark(Bitmap bitmap, String text, int textColor, int strokeWidth, int strokeColor,
                             int insetLeft, int insetTop, int insetRight, int insetBottom) {
        mBitmap = bitmap;
        mText = text;
        mTextColor = textColor;
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
        mInsetLeft = insetLeft;
        mInsetTop = insetTop;
        mInsetRight = insetRight;
        mInsetBottom = insetBottom;
        invalidate();
    }

    public void setShowInputController(boolean show) {
        mShowInputController = show;
        invalidate();
    }

    public void setOnStickerListener(OnStickerListener l) {
        mOnStickerListener = l;
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /**
     * Scales about the current centre and adds to earlier changes, so zoom(2) twice gives 4x.
     */
    public void zoom(float scale) {
        mMatrix.postScale(scale, scale, centre()[0], centre()[1]);
        invalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Focusable doubles as selected: the redraw shows or hides the frame and buttons.
        super.setFocusable(focusable);
        invalidate();
    }

    /**
     * Pairs in the order top left, top right, bottom left, bottom right; callers check mBitmap
     * first, since it must not be null here.
     */
    private float[] corners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] pts = {0, 0, w, 0, 0, h, w, h};
        mMatrix.mapPoints(pts);
        return pts;
    }

    private float[] centre() {
        // Falls back to 0,0 without a bitmap, so zoom before setWaterMark does not throw.
        float[] c = {mBitmap == null ? 0 : mBitmap.getWidth() / 2f, mBitmap == null ? 0 : mBitmap.getHeight() / 2f};
        mMatrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // Example: view 1080x1920 and bitmap 400x300 give a translate of (340, 810); postTranslate
        // keeps any zoom made before the first draw.
        if (!mPlaced && getWidth() > 0) {
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
            mPlaced = true;
        }
        canvas.save();
        canvas.concat(mMatrix);
        if (mFlipped) {
            // Mirrors about the bitmap's vertical centre line; the second scale undoes it so the
            // text is not mirrored.
            canvas.scale(-1, 1, mBitmap.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (mFlipped) {
            canvas.scale(-1, 1, mBitmap.getWidth() / 2f, 0);
        }
        drawText(canvas);
        canvas.restore();
        // Drawn after restore, in view coordinates, so the frame and buttons do not scale or turn
        // with the sticker.
        if (isFocusable()) {
            float[] p = corners();
            canvas.drawLine(p[0], p[1], p[2], p[3], mPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], mPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], mPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], mPaint);
            drawButton(canvas, mDeleteBitmap, p[0], p[1]);
            if (mShowInputController) {
                drawButton(canvas, mInputBitmap, p[2], p[3]);
            }
            drawButton(canvas, mFlipBitmap, p[4], p[5]);
            drawButton(canvas, mZoomBitmap, p[6], p[7]);
        }
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        // The box is in bitmap coordinates, so the text scales and turns with the sticker.
        RectF box = new RectF(mInsetLeft, mInsetTop, mBitmap.getWidth() - mInsetRight, mBitmap.getHeight() - mInsetBottom);
        // Baseline chosen so the text is centred vertically: ascent is negative, so this moves the
        // baseline below the centre by half the text height.
        float y = box.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The outline is drawn first and the fill over it, so the fill covers the inner half of
        // the stroke.
        if (mStrokeWidth > 0) {
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(mStrokeWidth);
            mTextPaint.setColor(mStrokeColor);
            canvas.drawText(mText, box.centerX(), y, mTextPaint);
        }
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mTextColor == 0 ? Color.BLACK : mTextColor);
        canvas.drawText(mText, box.centerX(), y, mTextPaint);
    }

    private void drawButton(Canvas canvas, Bitmap button, float x, float y) {
        if (button != null) {
            canvas.drawBitmap(button, x - button.getWidth() / 2f, y - button.getHeight() / 2f, null);
        }
    }

    private boolean onButton(Bitmap button, float bx, float by, float x, float y) {
        // The hit area is a square of half the button's larger side around its corner point.
        float r = button == null ? 0 : Math.max(button.getWidth(), button.getHeight()) / 2f;
        return button != null && Math.abs(x - bx) <= r && Math.abs(y - by) <= r;
    }

    private boolean inSticker(float x, float y) {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // Edges count as inside.
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mBitmap.getWidth() && pt[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Returning false lets touches reach the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                boolean focused = isFocusable();
                // Checked in the order delete, input, flip, zoom; where buttons overlap on a small
                // sticker, the earlier one wins.
                if (focused && onButton(mDeleteBitmap, p[0], p[1], x, y)) {
                    if (mOnStickerListener != null) {
                        mOnStickerListener.onDelete(this);
                    }
                    // Button taps return before mMode is set, so the moves that follow change
                    // nothing.
                    return true;
                } else if (focused && mShowInputController && onButton(mInputBitmap, p[2], p[3], x, y)) {
                    if (mOnStickerListener != null) {
                        mOnStickerListener.onInput(this);
                    }
                    return true;
                } else if (focused && onButton(mFlipBitmap, p[4], p[5], x, y)) {
                    mFlipped = !mFlipped;
                    invalidate();
                    return true;
                } else if (focused && onButton(mZoomBitmap, p[6], p[7], x, y)) {
                    float[] c = centre();
                    mMode = ZOOM;
                    mStartMatrix.set(mMatrix);
                    // Distance and angle from the sticker's centre to the finger at the start.
                    mStartDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    mStartAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                } else if (inSticker(x, y)) {
                    // An unfocusable sticker can still be dragged; only its buttons need focus.
                    mMode = DRAG;
                } else {
                    // Touches outside the sticker go on to the views below it.
                    return false;
                }
                mLast.set(x, y);
                if (mOnStickerListener != null) {
                    // onTouch fires only when a drag or zoom starts, never for a button tap.
                    mOnStickerListener.onTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    // A drag moves by the step since the last event.
                    mMatrix.postTranslate(x - mLast.x, y - mLast.y);
                } else if (mMode == ZOOM && mStartDistance > 0) {
                    float[] c = centre();
                    // Reset to the start matrix so scale and angle are totals since the drag
                    // began; the centre stays put, since both change about it.
                    mMatrix.set(mStartMatrix);
                    // Example: starting 100 px from the centre at 0 degrees, a finger 150 px away
                    // at 90 degrees gives scale 1.5 and a 90 degree turn about the centre.
                    float scale = (float) Math.hypot(x - c[0], y - c[1]) / mStartDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])) - mStartAngle;
                    mMatrix.postScale(scale, scale, c[0], c[1]);
                    mMatrix.postRotate(angle, c[0], c[1]);
                }
                mLast.set(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                return true;
            default:
                // Other actions, such as a second finger, are taken without any change.
                return true;
        }
    }
}
