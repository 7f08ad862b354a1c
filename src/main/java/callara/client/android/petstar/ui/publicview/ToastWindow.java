/*
 * Shows a message in a full-screen, focusable popup anchored under a given view and slides the
 * text down into place. A tap anywhere on the popup's root layout dismisses it, and show and
 * dismiss both ignore any exception.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;

public class ToastWindow {
    private View mContentView;
    private TextView mMessageView;

    private PopupWindow mPopupWindow;
    private Context mContext;

    public ToastWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.toast_window, null);
        mMessageView = (TextView)mContentView.findViewById(R.id.toast_tip);

        // Passing true as the last argument, like setFocusable, makes the popup take focus, so it
        // receives input before the window below it.
        mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent, String message) {
        mMessageView.setText(message);
        try {
            mPopupWindow.showAsDropDown(parent);

            // The text starts height_25 pixels above its resting place and animates to a
            // translationY of 0.
            ObjectAnimator.ofFloat(mMessageView, "translationY", -mContext.getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a popup that is showing, so it can be called repeatedly.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
