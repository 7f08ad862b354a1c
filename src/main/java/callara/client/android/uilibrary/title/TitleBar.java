/*
 * Builds the title bar from one of two inflated layouts and keeps the left, title and right
 * TextViews it finds there. Each slot is set to text or to an icon through the shared setText and
 * setIcon helpers, which also make the slot visible again. A second left view is created only on
 * first use and placed to the right of the left view. Static helpers return the bar and status bar
 * heights in pixels, which setFullScreen uses to grow the bar and pad its contents down.
 */
package callara.client.android.uilibrary.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.R;

/**
 * The screen's title bar: a left view (back by default), a centred title and a right view, each a
 * TextView that shows either text or an icon. barTheme picks the dark or the light look.
 */
public class TitleBar extends RelativeLayout {
    private TextView mLeftView;
    private TextView mTitleView;
    private TextView mRightView;
    /**
     * Null until getLeftView2 first creates it.
     */
    private TextView mLeftView2;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // barTheme 1 selects the light layout; any other value, or none, selects dark.
        boolean light = a.getInt(R.styleable.TitleBar_barTheme, 0) == 1;
        a.recycle();
        // Inflated into this layout, so the findViewById calls below find the slot views.
        LayoutInflater.from(context).inflate(light ? R.layout.titlebar_view_light : R.layout.titlebar_view_dark, this);
        mLeftView = (TextView) findViewById(R.id.title_bar_left);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mRightView = (TextView) findViewById(R.id.title_bar_right);
    }

    public static int getTitleBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name and returns 0 when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of a full-screen title bar, which also covers the status bar.
     */
    public static int getTitleBarAndStatusBarHeight(Context context) {
        return getTitleBarHeight(context) + getStatusBarHeight(context);
    }

    /**
     * When the screen draws under the status bar, the bar grows by the status bar's height and
     * keeps its contents below it.
     */
    public void setFullScreen(boolean fullScreen) {
        // Top padding equal to the status bar pushes the contents below it; other padding is left
        // unchanged.
        setPadding(getPaddingLeft(), fullScreen ? getStatusBarHeight(getContext()) : 0, getPaddingRight(), getPaddingBottom());
        // Needs layout params to be present, so call it after the bar has been added to a layout.
        getLayoutParams().height = fullScreen ? getTitleBarAndStatusBarHeight(getContext()) : getTitleBarHeight(getContext());
        requestLayout();
    }

    /**
     * Shows the back icon; until another listener is set, a tap on it finishes the screen.
     */
    public void setLeftViewIsBack() {
        // Calling setLeftViewOnClickListener afterwards replaces the finishing listener.
        setLeftView(R.drawable.btn_back);
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setLeftView(String text) {
        setText(mLeftView, text);
    }

    public void setLeftView(int drawableResId) {
        setIcon(mLeftView, drawableResId);
    }

    public void setLeftViewIsGone() {
        mLeftView.setVisibility(View.GONE);
    }

    public void setLeftViewTextColor(int color) {
        mLeftView.setTextColor(color);
    }

    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * A second left text, right of the left view (a web page's close beside its back).
     */
    public void setLeftView2(String text) {
        // Creates the second view on first use, and makes it visible again.
        setText(getLeftView2(), text);
    }

    public void setLeftView2IsGone() {
        // Nothing to hide if it was never created.
        if (mLeftView2 != null) {
            mLeftView2.setVisibility(View.GONE);
        }
    }

    public void setLeftViewOnClickListener2(View.OnClickListener listener) {
        getLeftView2().setOnClickListener(listener);
    }

    /**
     * Copies the left view's side padding, text colours and text size, then adds the new view to
     * the left view's parent to the right of title_bar_left.
     */
    private TextView getLeftView2() {
        if (mLeftView2 == null) {
            mLeftView2 = new TextView(getContext());
            mLeftView2.setId(R.id.title_bar_left2);
            mLeftView2.setGravity(Gravity.CENTER);
            mLeftView2.setPadding(mLeftView.getPaddingLeft(), 0, mLeftView.getPaddingRight(), 0);
            mLeftView2.setTextColor(mLeftView.getTextColors());
            mLeftView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLeftView.getTextSize());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RIGHT_OF, R.id.title_bar_left);
            ((RelativeLayout) mLeftView.getParent()).addView(mLeftView2, lp);
        }
        return mLeftView2;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitleView(String title) {
        setText(mTitleView, title);
    }

    public void setTitleViewColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setTitleViewIsGone() {
        mTitleView.setVisibility(View.GONE);
    }

    public void setTitleViewIsVisible() {
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitleViewOnClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    public TextView getRightView() {
        return mRightView;
    }

    public void setRightView(String text) {
        setText(mRightView, text);
    }

    public void setRightView(int drawableResId) {
        setIcon(mRightView, drawableResId);
    }

    public void setRightViewIsGone() {
        mRightView.setVisibility(View.GONE);
    }

    public void setRightViewIsVisible() {
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewTextColor(int color) {
        mRightView.setTextColor(color);
    }

    /**
     * 0 removes the background.
     */
    public void setRightViewsetBackground(int drawableResId) {
        // Sets the background from a drawable resource id.
        mRightView.setBackgroundResource(drawableResId);
    }

    public void setRightViewOnClickListener(View.OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }

    /**
     * Clears any icon first so a slot that showed an icon now shows only text, and shows the slot
     * again.
     */
    private static void setText(TextView view, String text) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The icon goes in the left compound-drawable position with the text cleared; the view is
     * shown again if it had been hidden.
     */
    private static void setIcon(TextView view, int drawableResId) {
        view.setText(null);
        view.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        view.setVisibility(View.VISIBLE);
    }
}
