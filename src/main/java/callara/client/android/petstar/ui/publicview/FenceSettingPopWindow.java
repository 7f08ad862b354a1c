/*
 * Bottom-anchored popup for fence settings: an on/off switch, a radius selector and a bluetooth
 * entry. The constructor inflates the layout and looks up its views once. show fills in the
 * current switch state and radius, attaches fresh listeners and opens the popup at the bottom of
 * the given view's window. User actions go to a FenceSettingCallback that is read when each event
 * fires, so it can be set before or after show. Tapping the arrow area or calling dismiss closes
 * the popup, and the dismissal is reported through onPopDismiss.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.view.FenceRadiusSelectLayout;
import callara.client.android.uilibrary.switchbutton.SwitchButton;

/**
 * 围栏设置弹窗
 */
public class FenceSettingPopWindow {

    private PopupWindow mPopupWindow;

    private View mContentView;
    private View mArrowLayout;
    private SwitchButton mFenceEnableSb;
    private FenceRadiusSelectLayout mFenceRadiusSelectLayout;
    /**
     * Receives all popup events. While it is null, switch changes, radius picks, bluetooth taps
     * and dismissals are ignored.
     */
    private FenceSettingCallback mCallback;
    private View mSwitchBluetoothLayout;


    /**
     * 构建一个围栏设置弹窗
     * @param context
     */
    public FenceSettingPopWindow(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.pop_fence_setting_layout, null, false);
        // Width fills the parent while height follows the content, so the panel takes only the
        // height its layout needs at the bottom.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Anim_Translate_Alpha);

        mArrowLayout = mContentView.findViewById(R.id.arrow_layout);
        mFenceEnableSb = (SwitchButton) mContentView.findViewById(R.id.fence_enable_sb);
        mFenceRadiusSelectLayout = (FenceRadiusSelectLayout) mContentView.findViewById(R.id.fence_radius_select);
        mSwitchBluetoothLayout = mContentView.findViewById(R.id.switch_bluetooth_layout);

    }

    /**
     * 显示围栏设置弹窗
     * @param view
     * @param isFenceEnable
     * @param fenceRadius
     */
    public void show(View view, boolean isFenceEnable,int fenceRadius){
        // Listeners are attached on each show, replacing those from an earlier show. They read
        // mCallback when they run rather than capturing it, so a later setmCallback takes effect.
        mArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mFenceEnableSb.setChecked(isFenceEnable);
        mFenceEnableSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mCallback!=null){
                    mCallback.onFenceCheckedChanged(buttonView,isChecked);
                }
            }
        });
        // Preselects the item for the current fence radius. The item callback passes on both the
        // item position and its radius value.
        mFenceRadiusSelectLayout.setValueAndSelect(fenceRadius);
        mFenceRadiusSelectLayout.setOnItemClickCallback(new FenceRadiusSelectLayout.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, int value) {
                if(mCallback!=null){
                    mCallback.onFenceRadiusSelected(position,value);
                }
            }
        });
        mSwitchBluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    mCallback.switchToBlueWalk(v);
                }
            }
        });
        // Set on every show, so the dismissal hook fires after dismiss(), the arrow tap, or any
        // other way the popup closes.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(mCallback!=null){
                    mCallback.onPopDismiss();
                }
            }
        });
        // Gravity.BOTTOM with zero offsets places the panel at the bottom of the window that holds
        // view. The view only supplies that window's token.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 关闭围栏设置弹窗
     */
    public void dismiss() {
        // Does nothing when the popup was never shown or is already closed. An exception from
        // dismiss is caught and dropped.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断是否正在显示
     * @return
     */
    public boolean isShow(){
        return mPopupWindow!=null && mPopupWindow.isShowing();
    }

    /**
     * 设置监听回调
     * @param callback
     */
    public void setmCallback(FenceSettingCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 围栏设置回调
     */
    public interface FenceSettingCallback{

        /**
         * 围栏开关按钮点击
         * @param buttonView
         * @param isChecked
         */
        public void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked);

        /**
         * 围栏半径选择回调
         * @param position
         * @param radius
         */
        public void onFenceRadiusSelected(int position,int radius);

        /**
         * 蓝牙配置连接按钮点击
         * @param v
         */
        public void switchToBlueWalk(View v);

        /**
         * 弹窗关闭
         */
        public void onPopDismiss();

    }
}
