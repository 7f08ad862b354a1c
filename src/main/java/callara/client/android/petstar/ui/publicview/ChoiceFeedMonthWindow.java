/*
 * Shows a full-screen single-wheel picker of feeding durations and reports the chosen duration in
 * months to an OnChoiceMothListener. show() builds 110 labels, 11 month entries followed by 99
 * year entries, and preselects the entry matching a month count. Done maps the wheel position back
 * to months with the inverse rule. Opening and closing add or remove a translucent dim with a 100
 * ms delay.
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

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceFeedMonthWindow {
    private static final int MIN_WEIGHT = 1;

    private static final int MAX_WEIGHT = 15;

    private Context mContext;

    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;

    private OnChoiceMothListener mOnChoiceFeedYearListener;

    public ChoiceFeedMonthWindow(final Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.choice_feed_month_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popwindow);
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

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
                // The listener is called only when the Done button is tapped, and only when a
                // listener has been set.
                int currentPosition = mCommonPicker.getCurrentItems()[0];
                if (mOnChoiceFeedYearListener != null) {
                    // Positions 0..10 are the month labels, so position p means p+1 months.
                    // Position 11 also gives 12 here, which matches its "1 year" label.
                    if(currentPosition < 12){
                        mOnChoiceFeedYearListener.onChoiceMonth(currentPosition + 1);
                    }else{
                        // Year positions start at 11 (1 year), so position p means (p-10) years;
                        // for example, position 13 gives 3 × 12 = 36 months.
                        mOnChoiceFeedYearListener.onChoiceMonth((currentPosition - 10) * 12);
                    }
                }
            }
        });
    }

    /**
     * The actual dismiss is delayed 100 ms after the dim is removed, so isShowing() stays true
     * during that gap.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }

    public void show(View parent, int currentMonth) {
        // 110 entries: positions 0..10 label 1..11 months and positions 11..109 label 1..99 years.
        int size = 110;
        List<String> items = new ArrayList<>(size);
        // The first 11 entries are months, the rest are whole years
        for (int i = 0; i < size; i++) {
            if(i < 11){
                items.add(i + 1 + PetStringUtil.getString(R.string.pet_text_1127));
            }else{
                items.add(i - 10 + PetStringUtil.getString(R.string.pet_text_1189));
            }
        }
        mCommonPicker.setPicker(items);
        // Up to 12 months selects position currentMonth-1; 12 lands on position 11, the "1 year"
        // entry.
        if(currentMonth <= 12){
            mCommonPicker.setSelectOptions(currentMonth - 1);
        }else{
            // Longer durations round down to whole years; for example, 30 months gives 30/12 + 10
            // = 12, which is the "2 years" entry.
            mCommonPicker.setSelectOptions(currentMonth/12 + 10);
        }

        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // The dim colour is applied 100 ms after the popup is shown.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    public void setChoiceWeightListener(OnChoiceMothListener choiceFeedYearListener) {
        this.mOnChoiceFeedYearListener = choiceFeedYearListener;
    }

    public interface OnChoiceMothListener {
        void onChoiceMonth(int month);
    }
}
