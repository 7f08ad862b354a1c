/*
 * Full-screen pop-up that shows a fixed charm information layout and closes from its close button.
 * Each close tap first sends statistics event 11026 and then dismisses the window; show and
 * dismiss swallow any exception from the pop-up, so a failed show or close is not reported to the
 * caller.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;

public class CharmInfoWindow {
    private PopupWindow mPopupWindow;
    private View mContentView;

    public CharmInfoWindow(Activity activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.charm_info_view, null);

        // Fills the parent and takes focus; the empty BitmapDrawable background lets the pop-up
        // handle key and touch dismissal.
        mPopupWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        View close = mContentView.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance()
                        .onStatisticsEvent(CommonStatistics.newCommonStatistics(11026));
                dismiss();
            }
        });
    }

    public void show(View parent) {
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
