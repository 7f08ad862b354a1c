/*
 * A full-screen popup with a two-column picker for year and month, built on the choice_day_window
 * layout. The constructor builds the popup and wires its buttons: the background and cancel
 * dismiss it, while done turns the picker positions into a year and a month, applies the noFuture
 * check and reports to OnChoiceMonthListener. show rebuilds the picker items for the year range on
 * every call and selects the starting month after a short delay. The dim background is set once
 * the popup is up and cleared on every dismissal.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year and month picker, years from minYear to maxYear. With noFuture, a month after the current
 * one is refused with the future-time tip and the window stays open.
 */
public class ChoiceMonthWindow {

    /**
     * The year range is inclusive: the first column runs from mMinYear to mMaxYear.
     */
    private final int mMaxYear;
    private final int mMinYear;
    private final boolean mNoFuture;
    /**
     * Toast text for a refused future month; it is shown only when mNoFuture is true.
     */
    private final String mChoiceFutureTimeTipString;

    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceMonthListener mOnChoiceMonthListener;

    public ChoiceMonthWindow(Context context, String choiceFutureTimeTipString, int maxYear, int minYear, boolean noFuture) {
        mChoiceFutureTimeTipString = choiceFutureTimeTipString;
        mMaxYear = maxYear;
        mMinYear = minYear;
        mNoFuture = noFuture;

        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_day_window, null);
        // The popup fills the screen, and its root view catches taps around the panel to dismiss
        // it.
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the dim colour however the popup closes, including the back key.
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        OnClickListener dismissListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        };
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(dismissListener);
        mContentView.findViewById(R.id.cancel).setOnClickListener(dismissListener);
        mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                int[] items = mCommonPicker.getCurrentItems();
                // Picker positions are offsets: year position 0 is mMinYear and month position 0
                // is January. For example, items {3, 4} with mMinYear 2010 give year 2013, month
                // 5.
                int year = items[0] + mMinYear;
                int month = items[1] + 1;
                Calendar now = Calendar.getInstance();
                int currentYear = now.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added before comparing it with month.
                int currentMonth = now.get(Calendar.MONTH) + 1;
                // For example, when the current month is 3 of year Y, month 4 of Y or any month of
                // Y+1 is refused, while month 3 of Y passes.
                if (mNoFuture && (year > currentYear || (year == currentYear && month > currentMonth))) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                    return;
                }
                // The listener is optional; without one, done only closes the window.
                if (mOnChoiceMonthListener != null) {
                    mOnChoiceMonthListener.onChoice(ChoiceMonthWindow.this, year, month);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceMonthListener(OnChoiceMonthListener listener) {
        mOnChoiceMonthListener = listener;
    }

    /**
     * Opens on currentYear/currentMonth, or on the first month of the range when they lie outside
     * it.
     */
    public void show(View parent, int currentYear, int currentMonth) {
        List<String> yearItems = new ArrayList<>();
        List<List<String>> monthItems = new ArrayList<>();
        // Every year gets the same twelve months, so the month column never depends on the year.
        for (int year = mMinYear; year <= mMaxYear; year++) {
            yearItems.add(String.valueOf(year));
            List<String> months = new ArrayList<>();
            for (int month = 1; month <= 12; month++) {
                months.add(String.valueOf(month));
            }
            monthItems.add(months);
        }
        mCommonPicker.setPicker(yearItems, monthItems);
        // If either value is out of range, both columns reset. For example, currentMonth 13 opens
        // on January of mMinYear even when currentYear is in range.
        boolean inRange = currentYear >= mMinYear && currentYear <= mMaxYear && currentMonth >= 1 && currentMonth <= 12;
        final int yearPosition = inRange ? currentYear - mMinYear : 0;
        final int monthPosition = inRange ? currentMonth - 1 : 0;

        // Starts transparent; the dim colour comes with the delayed step below.
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        // Any exception while showing is caught, and the delayed selection is then never posted.
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // The dim colour and the starting selection are applied 100 ms after the popup is
            // shown.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    mCommonPicker.setSelectOptions(yearPosition, monthPosition);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        // Does nothing when the popup is not showing; exceptions from dismissing are caught.
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public interface OnChoiceMonthListener {
        void onChoice(ChoiceMonthWindow window, int year, int month);
    }
}
