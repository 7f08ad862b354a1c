/*
 * Every public setter goes through show, which records one of four states and sets the visibility
 * of the whole overlay and of each child from that state. STATE_CONTENT hides the overlay; the
 * other states show it with the matching spinner, icon, text and button. A tap on the overlay
 * matters only in the load-fail state, where it switches to loading and calls the retry listener.
 * The no-data drawable, the button switch and the spinner style are kept in fields and applied on
 * the next show, so they may be set before or after the state changes.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * Stands over a screen's content and shows one of three states: loading (spinner and text), no
 * data (picture, text and an optional button) or load failed (text; a tap asks to retry). Once
 * the content is shown the view is gone.
 */
public class LoadingView extends FrameLayout {

    public interface OnLoadingViewClickFailListener {
        void onClickFailView();
    }

    public interface OnLoadingViewClickNoDataListener {
        void onClickNoData();
    }

    /**
     * Only show writes mState, and the is… getters and the tap handler read it, so a new state
     * also needs its visibility rules added in show.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_DATA = 2;
    private static final int STATE_LOAD_FAIL = 3;

    private int mState = STATE_LOADING;
    private ProgressBar mProgressBar;
    private ProgressBar mSmallProgressBar;
    private ImageView mImageView;
    private TextView mTextView;
    private Button mNoDataButton;
    /**
     * Only setNoDataButtonVisible sets this, and nothing here clears it; show displays the button
     * in the no-data state only while it is true.
     */
    private boolean mNoDataButtonEnabled;
    private int mNoDataDrawableRes = R.drawable.no_data_icon;
    private boolean mProgressLoadingStyle;
    private OnLoadingViewClickFailListener mOnLoadFailListener;
    private OnLoadingViewClickNoDataListener mOnNoDataListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All children sit in one vertical, horizontally centred box, which is itself centred in
        // the frame; show decides which of them is visible.
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        mSmallProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(0xFF999999);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mNoDataButton = new Button(context);
        box.addView(mProgressBar);
        box.addView(mSmallProgressBar);
        box.addView(mImageView);
        box.addView(mTextView);
        box.addView(mNoDataButton);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Being clickable, the overlay takes taps itself while it is shown, rather than letting
        // them pass to the content beneath it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_LOAD_FAIL && mOnLoadFailListener != null) {
                    // Switching to loading first moves the state off STATE_LOAD_FAIL, so a second
                    // tap before the retry finishes does nothing.
                    setLoading(true);
                    mOnLoadFailListener.onClickFailView();
                }
            }
        });
        mNoDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNoDataListener != null) {
                    mOnNoDataListener.onClickNoData();
                }
            }
        });
        mNoDataButton.setVisibility(GONE);
        // show sets VISIBLE for any state other than content, which is why the inflated value is
        // read before the call and written back after it.
        int inflated = getVisibility();
        show(STATE_LOADING, getContext().getString(R.string.loading));
        setVisibility(inflated); // inflated gone, it stays so until the code shows it
    }

    /**
     * A null text hides the text view, so setLoading((String) null) shows only the spinner. The
     * image is set only for no-data and load-fail; while loading it is hidden but keeps its last
     * resource.
     */
    private void show(int state, String text) {
        mState = state;
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
        // Exactly one spinner shows while loading: the large one when mProgressLoadingStyle is
        // true, and the small one otherwise.
        mProgressBar.setVisibility(state == STATE_LOADING && mProgressLoadingStyle ? VISIBLE : GONE);
        mSmallProgressBar.setVisibility(state == STATE_LOADING && !mProgressLoadingStyle ? VISIBLE : GONE);
        mImageView.setVisibility(state == STATE_NO_DATA || state == STATE_LOAD_FAIL ? VISIBLE : GONE);
        if (state == STATE_NO_DATA) {
            mImageView.setImageResource(mNoDataDrawableRes);
        } else if (state == STATE_LOAD_FAIL) {
            mImageView.setImageResource(R.drawable.load_fail_icon);
        }
        mNoDataButton.setVisibility(state == STATE_NO_DATA && mNoDataButtonEnabled ? VISIBLE : GONE);
        mTextView.setText(text);
        mTextView.setVisibility(text == null ? GONE : VISIBLE);
    }

    /**
     * true shows the loading state with its default text; false shows the content.
     */
    public void setLoading(boolean loading) {
        show(loading ? STATE_LOADING : STATE_CONTENT, loading ? getContext().getString(R.string.loading) : null);
    }

    public void setLoading(String loadingText) {
        show(STATE_LOADING, loadingText);
    }

    /**
     * false means the content is ready: it hides the overlay just as setLoading(false) does,
     * whatever state came before.
     */
    public void setNoDataVisible(boolean visible) {
        show(visible ? STATE_NO_DATA : STATE_CONTENT, visible ? getContext().getString(R.string.loading_no_data) : null);
    }

    public void setNoDataVisible(String text) {
        show(STATE_NO_DATA, text);
    }

    public void setLoadFailVisible(boolean visible) {
        show(visible ? STATE_LOAD_FAIL : STATE_CONTENT, visible ? getContext().getString(R.string.loading_fail) : null);
    }

    public void setLoadFailVisible(String text) {
        show(STATE_LOAD_FAIL, text);
    }

    /**
     * The drawable is stored for later no-data states and, if no-data is showing now, applied at
     * once.
     */
    public void setNoDataDrawable(int drawableResId) {
        mNoDataDrawableRes = drawableResId;
        if (mState == STATE_NO_DATA) {
            mImageView.setImageResource(drawableResId);
        }
    }

    /**
     * Shows a button under the no-data text; a tap on it reaches the no-data listener.
     */
    public void setNoDataButtonVisible(String text, int textColor, int backgroundResId) {
        mNoDataButton.setText(text);
        mNoDataButton.setTextColor(textColor);
        mNoDataButton.setBackgroundResource(backgroundResId);
        mNoDataButtonEnabled = true;
        mNoDataButton.setVisibility(VISIBLE);
    }

    /**
     * true: a large spinner while loading; false (default): a small one.
     */
    public void setProgressLoadingStyle(boolean progressLoadingStyle) {
        mProgressLoadingStyle = progressLoadingStyle;
        if (mState == STATE_LOADING) {
            // Running show again with the current text swaps the spinner at once; the text is
            // turned into a String because show takes one.
            show(STATE_LOADING, mTextView.getText() == null ? null : mTextView.getText().toString());
        }
    }

    public void setLoadingViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * This listener is called only from a tap on the overlay in the load-fail state, after the
     * view has already switched to loading.
     */
    public void setOnLoadFailListener(OnLoadingViewClickFailListener listener) {
        mOnLoadFailListener = listener;
    }

    public void setOnNoDataViewListener(OnLoadingViewClickNoDataListener listener) {
        mOnNoDataListener = listener;
    }

    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    public boolean isNoData() {
        return mState == STATE_NO_DATA;
    }

    public boolean isLoadFail() {
        return mState == STATE_LOAD_FAIL;
    }

    public boolean isShowContent() {
        return mState == STATE_CONTENT;
    }
}
