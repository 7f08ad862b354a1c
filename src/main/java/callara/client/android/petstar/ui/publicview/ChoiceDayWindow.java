/*
 * Shows a full-screen three-wheel year/month/day picker and reports a confirmed date to an
 * OnChoiceDayListener. show() builds the wheel labels for the configured year range, shows the
 * popup, and 100 ms later dims the background and preselects the starting date. Done converts
 * wheel positions to a date and checks it in turn against today (only when a future-date tip was
 * given), the optional maximum and the optional minimum. The first failed check shows that tip as
 * a toast and leaves the popup open. A dismiss listener clears the dim however the popup closes.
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
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChoiceDayWindow {
    private static final int MIN_MONTH = 1;

    private static final int MAX_MONTH = 12;

    private static final int MIN_DAY = 1;

    private static final int MAX_DAY = 31;

    public static final int MIN_YEAR = 1900;

    public static final int MAX_YEAR = 2100;

    /**
     * These label lists are static, so all instances share them. Each show() clears and rebuilds
     * them for its own year range, which replaces what another open instance's picker was built
     * from.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    private static List<List<List<String>>> sDayItems = new ArrayList<>();

    /**
     * A bound is applied only when all three of its parts are greater than 0, so the zero defaults
     * mean no maximum; the minimum fields below work the same way.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMaxDay = 0;
    private String mChoiceMaxDateTipString;

    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mMinDay = 0;
    private String mChoiceMinDateTipString;

    /**
     * Fallback selection used when show() receives an out-of-range date. Once a valid date is
     * shown, it persists for later calls.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private int mCurrentDay = 1;

    private String mChoiceFutureTimeTipString;

    private Context mContext;

    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;

    private OnChoiceDayListener mOnChoiceDayListener;

    /**
     * Inclusive year range of the first wheel. Year wheel position p stands for mMinScrollYear +
     * p; for example, with 1900..2100 there are 201 entries and position 90 means 1990.
     */
    private int mMaxScrollYear;
    private int mMinScrollYear;

    public ChoiceDayWindow(Context context) {
        this(context, null);
    }

    /**
     * Passing null as the tip turns off the check that rejects dates after today.
     */
    public ChoiceDayWindow(final Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR);
    }

    public ChoiceDayWindow(final Context context, String choiceFutureTimeTipString, int maxYear, int minYear) {
        mContext = context;

        mMaxScrollYear = maxYear;
        mMinScrollYear = minYear;

        mChoiceFutureTimeTipString = choiceFutureTimeTipString;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.choice_day_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        // Resets the dim also for dismissals not made through dismiss(), such as the back key on
        // this focusable popup.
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
                int[] items = mCommonPicker.getCurrentItems();
                // Month and day wheels are zero-based, so position 0 is month 1 and day 1.
                int year = items[0] + mMinScrollYear;
                int month = items[1] + 1;
                int day = items[2] + 1;

                // These locals shadow the fields of the same names; the fields keep the
                // preselected date, while the locals hold today's date.
                long mCurrentTime = System.currentTimeMillis();
                int mCurrentYear = TimeUtils.getYear(mCurrentTime);
                int mCurrentMonth = TimeUtils.getMonth(mCurrentTime);
                int mCurrentDay = TimeUtils.getDay(mCurrentTime);

                // The three OR-ed tests form a year, then month, then day comparison, so
                // 2024-05-10 is after 2024-04-30 because the months differ before days are
                // compared.
                if (mChoiceFutureTimeTipString != null && (year > mCurrentYear || (year == mCurrentYear && month > mCurrentMonth) || (year == mCurrentYear && mCurrentMonth == month && day > mCurrentDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                    return;
                }

                // Checked after the future test and before the minimum, and only the first failing
                // check shows its tip.
                if (mMaxYear > 0 && mMaxMonth > 0 && mMaxDay > 0 && (year > mMaxYear || (year == mMaxYear && month > mMaxMonth) || (year == mMaxYear && mMaxMonth == month && day > mMaxDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                    return;
                }

                // The minimum uses the same year, month, day ordering, mirrored with less-than.
                if (mMinYear > 0 && mMinMonth > 0 && mMinDay > 0 && (year < mMinYear || (year == mMinYear && month < mMinMonth) || (year == mMinYear && mMinMonth == month && day < mMinDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                    return;
                }

                if (mOnChoiceDayListener != null) {
                    mOnChoiceDayListener.onChoice(ChoiceDayWindow.this, year, month, day);
                }
                dismiss();
            }
        });
    }

    public void setMaxDate(int year, int month, int day, String tip) {
        this.mMaxYear = year;
        this.mMaxMonth = month;
        this.mMaxDay = day;
        this.mChoiceMaxDateTipString = tip;
    }

    public void setMinDate(int year, int month, int day, String tip) {
        this.mMinYear = year;
        this.mMinMonth = month;
        this.mMinDay = day;
        this.mChoiceMinDateTipString = tip;
    }

    public void setOnChoiceDayListener(OnChoiceDayListener listener) {
        mOnChoiceDayListener = listener;
    }

    /**
     * Rebuilds every year's 12 month lists, and for each month a day list sized by
     * Calendar.getActualMaximum, so February has 29 entries in 2000 and 28 in 1900. The default
     * range produces 201 × 12 day lists per call.
     */
    public void show(View parent, final int currentYear, final int currentMonth, final int currentDay) {
        sYearItems.clear();
        sMonthItems.clear();
        sDayItems.clear();
        for (int year = mMinScrollYear; year <= mMaxScrollYear; year++) {
            sYearItems.add(String.valueOf(year));

            List<String> monthItems = new ArrayList<>();
            List<List<String>> dayItems = new ArrayList<>();

            for (int month = MIN_MONTH; month <= MAX_MONTH; month++) {
                monthItems.add(String.valueOf(month));

                List<String> dayList = new ArrayList<>();
                // The day is set to 1 before asking for the month length, so an earlier
                // day-of-month in the Calendar cannot roll the date into the next month.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, 1);
                int maxDay = cal.getActualMaximum(Calendar.DATE);
                for (int day = MIN_DAY; day <= maxDay; day++) {
                    dayList.add(String.valueOf(day));
                }
                dayItems.add(dayList);
            }
            sMonthItems.add(monthItems);
            sDayItems.add(dayItems);
        }
        mCommonPicker.setPicker(sYearItems, sMonthItems, sDayItems);

        // Day is checked only against 31, not against the month's real length; that case is
        // handled when the selection is applied below.
        if (currentYear >= mMinScrollYear && currentYear <= mMaxScrollYear && currentMonth >= MIN_MONTH && currentMonth <= MAX_MONTH && currentDay >= MIN_DAY && currentDay <= MAX_DAY) {
            mCurrentYear = currentYear;
            mCurrentMonth = currentMonth;
            mCurrentDay = currentDay;
        }

        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // Dimming and selection are applied 100 ms after showing rather than right away.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    // The month length comes from the arguments, not the stored fields. For
                    // example, for 2023-02-30 February has 28 days, so the day wheel falls back to
                    // position 0 (day 1).
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, currentMonth - 1, 1);
                    int maxDay = cal.getActualMaximum(Calendar.DATE);
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - 1, mCurrentDay > maxDay ? 0 : mCurrentDay - 1);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * The dim is cleared before dismissing so it is not visible during the exit animation.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public interface OnChoiceDayListener {
        void onChoice(ChoiceDayWindow window, int year, int month, int day);
    }
}
