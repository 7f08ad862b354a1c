/*
 * Shows a full-screen popup with a two-wheel province/city picker and reports the confirmed pair
 * to an OnChoiceCityListener. show() requests the provinces for the logged-in account, and its
 * onNext callback flattens them into the name lists the picker needs. The Done button reads the
 * wheel positions back against the same mData list. Tapping the dimmed root area or Cancel closes
 * the popup without a callback.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChoiceCityWindow {
    /**
     * mData, mProvinceItems and mCityItems are parallel: index i of each refers to the same
     * province, and mCityItems.get(i) lists that province's city names in the order of
     * provinceBean.citys, so wheel positions map straight back into mData.
     */
    private List<ProvinceBean> mData = new ArrayList<>();
    private List<String> mProvinceItems = new ArrayList<>();
    private List<List<String>> mCityItems = new ArrayList<>();
    private Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceCityListener mOnChoiceCityListener;

    /**
     * Popup picker for a province and city. The province list is loaded through ProvinceController
     * every time show() is called, and dismiss() clears and replaces all three lists.
     */
    public ChoiceCityWindow(final Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.choice_city_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A negative wheel index is clamped to 0, so an unset wheel resolves to the first
                // entry rather than failing.
                int[] items = mCommonPicker.getCurrentItems();
                int provincePosition = Math.max(0, items[0]);


                // If the list is empty (for example, the province data has not arrived yet),
                // position 0 is out of range and the popup closes without calling the listener.
                if (provincePosition < 0 || provincePosition >= mData.size()) {
                    dismiss();
                    return;
                }

                ProvinceBean provinceBean = mData.get(provincePosition);

                int cityPosition = Math.max(0, items[1]);
                // A province with no cities takes the same path: the popup closes and no choice is
                // reported.
                if (cityPosition < 0 || cityPosition >= provinceBean.citys.size()) {
                    dismiss();
                    return;
                }

                CityBean cityBean = provinceBean.citys.get(cityPosition);


                // The listener receives both the server IDs and the wheel positions, so a caller
                // can pass the positions back later as a ClientLocation to preselect the same
                // pair.
                if (mOnChoiceCityListener != null) {
                    mOnChoiceCityListener.onChoice(ChoiceCityWindow.this, provinceBean.provinceID, provincePosition, provinceBean.provinceName, cityBean.cityID, cityPosition, cityBean.name);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceCityListener(OnChoiceCityListener listener) {
        mOnChoiceCityListener = listener;
    }

    /**
     * The picker is filled inside onNext, not here, so the popup can appear before its wheels hold
     * any data. currentLocation may be null, in which case the wheels keep their default
     * selection.
     */
    public void show(View parent, final ClientLocation currentLocation) {
        Account account = AccountManager.getInstance().getLoginAccount();
        ProvinceController.getInstance().getAllProvinces(account, new Listener<LinkedList<ProvinceBean>>() {
            @Override
            public void onNext(Controller connection, LinkedList<ProvinceBean> result) {
                // The lists are cleared before refilling so that a second onNext, or a reopen,
                // does not append duplicate provinces.
                mData.clear();
                mData.addAll(result);

                mProvinceItems.clear();
                mCityItems.clear();

                for (ProvinceBean provinceBean : mData) {
                    mProvinceItems.add(provinceBean.provinceName);

                    List<String> cityItems = new ArrayList<>();
                    for (CityBean city : provinceBean.citys) {
                        cityItems.add(city.name);
                    }
                    mCityItems.add(cityItems);
                }

                // setPicker has to run before setSelectOptions so that the positions in
                // currentLocation index into the new lists.
                mCommonPicker.setPicker(mProvinceItems, mCityItems);
                if (currentLocation != null) {
                    mCommonPicker.setSelectOptions(currentLocation.provincePosition, currentLocation.cityPosition);
                }
            }
        });
        // Exceptions from showAsDropDown are swallowed, so a failed show leaves the load request
        // running with no visible popup.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    /**
     * The finally block runs even when the popup was not showing. Any pick made after this point
     * sees empty lists until show() loads the data again.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mData.clear();
            mProvinceItems.clear();
            mCityItems.clear();

            // New list objects replace the cleared ones, so a later onNext writes into fresh lists
            // rather than into any list the picker was given earlier.
            mData = new ArrayList<>();
            mProvinceItems = new ArrayList<>();
            mCityItems = new ArrayList<>();
        }
    }

    public interface OnChoiceCityListener {
        void onChoice(ChoiceCityWindow window, int provinceId, int provincePosition, String provinceName, int cityId, int cityPosition, String cityName);
    }
}
