/*
 * Pop-up sheet that shows one app's icon, name, developer and scrollable introduction, with a
 * single action button. show fills the views from an AppBean and rebinds every click listener, so
 * the same window can be reused for different apps. When the app is installed the button only
 * closes the window; otherwise it passes the window and the latest AppBean to the caller's
 * OnDoneListener, which decides whether to dismiss.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class AppSummaryWindow {
    private PopupWindow mPopupWindow;
    private View mContentView;

    private RelativeLayout mPannel;
    private SimpleDraweeView mIcon;
    private TextView mTitleView;
    private TextView mDeveloperView;
    private TextView mSummaryView;
    private TextView mDoneView;

    private WeakReference<Activity> mClientActivityReference;

    private DialogUtils mDialogUtils = new DialogUtils();

    private OnDoneListener mOnDoneListener;

    /**
     * The bean from the most recent show call, so the button reports the app currently on screen
     * even after reuse.
     */
    private AppBean mLastAppBean;

    public AppSummaryWindow(Activity activity) {
        mClientActivityReference = new WeakReference<Activity>(activity);
        mContentView = LayoutInflater.from(activity).inflate(R.layout.app_summary_dialog, null);

        // Covers the whole parent area and takes focus; the empty BitmapDrawable background lets
        // the pop-up handle key and touch dismissal.
        mPopupWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mPannel = (RelativeLayout) mContentView.findViewById(R.id.pannel);
        mIcon = (SimpleDraweeView) mContentView.findViewById(R.id.icon);
        mTitleView = (TextView) mContentView.findViewById(R.id.title);
        mDeveloperView = (TextView) mContentView.findViewById(R.id.developer);
        mSummaryView = (TextView) mContentView.findViewById(R.id.summary);
        mDoneView = (TextView) mContentView.findViewById(R.id.done);
    }

    public void show(View parent, AppBean appBean, OnDoneListener onDoneListener) {
        mLastAppBean = appBean;
        mOnDoneListener = onDoneListener;
        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(appBean.icon)));
        mTitleView.setText(appBean.name);
        mDeveloperView.setText(appBean.developer);
        mSummaryView.setMovementMethod(new ScrollingMovementMethod());
        mSummaryView.setText(appBean.introduce);
        // Setting any listener, even null, makes the panel clickable, so taps inside it are
        // consumed and do not reach the outer dismiss handler below.
        mPannel.setOnClickListener(null);
        // A tap on the dimmed area around the panel closes the window.
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        if(appBean.isInstall){
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_1219));
            mDoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    dismiss();
                }
            });

        }else{
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_538));
            // Does not dismiss on its own; the listener gets this window and can call dismiss, and
            // with no listener the tap has no effect.
            mDoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if(mOnDoneListener != null){
                        mOnDoneListener.onDone(AppSummaryWindow.this, mLastAppBean);
                    }
                }
            });
        }

        // Any exception while showing is swallowed, leaving the window unshown without a report to
        // the caller.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call when not showing; the isShowing check skips the call and any exception from
     * dismiss is swallowed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public static interface OnDoneListener {
        public void onDone(AppSummaryWindow window, AppBean appBean);
    }

}
