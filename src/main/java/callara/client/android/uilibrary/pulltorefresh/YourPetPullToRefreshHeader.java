/*
 * Shows a centered line of text and a shared icon, with one of five fixed messages for the stage
 * of a refresh. setState maps a stage constant to its text and does nothing when the stage is
 * unchanged. The icon bitmap is drawn once into a static field and reused by every header.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.uilibrary.R;

/**
 * The header above a PullToRefreshView's content: the pet icon and a line telling the user what
 * letting go will do.
 */
public class YourPetPullToRefreshHeader extends TextView {
    /**
     * These values index STATE_TEXTS, so they must stay 0 to 4 in the same order as that array.
     */
    static final int STATE_PULL = 0;
    static final int STATE_RELEASE = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_COMPLETE = 3;
    static final int STATE_FAIL = 4;

    private static final int[] STATE_TEXTS = {R.string.pull_to_refresh_pull, R.string.pull_to_refresh_release,
            R.string.pull_to_refresh_refreshing, R.string.pull_to_refresh_complete, R.string.pull_to_refresh_fail};

    private static Bitmap sIcon;
    /**
     * -1 matches no stage, so the setState call in the constructor always sets the text.
     */
    private int mState = -1;

    public YourPetPullToRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        loadBitmaps(context);
        setCompoundDrawablesWithIntrinsicBounds(new android.graphics.drawable.BitmapDrawable(getResources(), sIcon), null, null, null);
        setState(STATE_PULL);
        // Starts shifted up by its own height, so it is out of sight until PullToRefreshView moves
        // it.
        setTranslationY(-getHeaderHeight());
    }

    /**
     * Draws the header icon once and keeps it for every header made later; the application calls
     * this early so the first pull does not wait for it.
     */
    public static synchronized void loadBitmaps(Context context) {
        // Because the method is synchronized and checks for null, repeated or concurrent calls
        // draw the drawable only once.
        if (sIcon == null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.pull_to_refresh_icon);
            int size = context.getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_icon_size);
            sIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(sIcon));
        }
    }

    int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
    }

    void setState(int state) {
        if (state != mState) {
            mState = state;
            setText(STATE_TEXTS[state]);
        }
    }
}
