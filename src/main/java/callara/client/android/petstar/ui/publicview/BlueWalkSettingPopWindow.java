/*
 * Bottom pop-up holding a switch for the walking-mode setting and a row that leads to the electric
 * fence screen. The caller supplies a BlueWalkSettingCallback through setCallback and shows the
 * window with the current switch state; switch changes, row taps and any dismissal are all
 * forwarded to that callback, each guarded against a null callback.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;

public class BlueWalkSettingPopWindow {
    private View mContentView;
    private PopupWindow mPopupWindow;
    private View mArrowLayout;
    private SwitchButton mBluetoothEnableSb;
    private View mSwitchElectricFenceLayout;
    private BlueWalkSettingCallback mCallback;

    public BlueWalkSettingPopWindow(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.pop_bluetooth_setting_layout, null, false);
        // Spans the full width and is only as tall as its content; it is placed at the bottom of
        // the window in show.
        mPopupWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        BitmapDrawable dw = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.Popup_Anim_Translate_Alpha);

        mArrowLayout = mContentView.findViewById(R.id.arrow_layout);
        mBluetoothEnableSb = (SwitchButton) mContentView.findViewById(R.id.bluetooth_enable_sb);
        mSwitchElectricFenceLayout = mContentView.findViewById(R.id.switch_electric_fence_layout);
    }

    public void show(View view, boolean isBlueWalkEnable) {
        mArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // On a repeat call the listener from the previous show is still attached at this point, so
        // a changed value here is reported to the callback; on the first call nothing is attached
        // yet.
        mBluetoothEnableSb.setChecked(isBlueWalkEnable);
        mBluetoothEnableSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null) {
                    mCallback.onBlueWalkCheckedChanged(buttonView, isChecked);
                }
            }
        });
        mSwitchElectricFenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.switchToElectricFence(v);
                }
            }
        });
        // Fires for every dismissal, whether from the arrow tap, a dismiss call or the pop-up's
        // own closing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallback != null) {
                    mCallback.onPopDismiss();
                }
            }
        });
        // Placed against the bottom edge of the window that the given view belongs to, with no
        // offset.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * True only while the pop-up is on screen.
     */
    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * May be set before or after show, since each listener reads the field when the event fires.
     */
    public void setCallback(BlueWalkSettingCallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface BlueWalkSettingCallback {
        void onBlueWalkCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void switchToElectricFence(View v);

        void onPopDismiss();
    }
}
