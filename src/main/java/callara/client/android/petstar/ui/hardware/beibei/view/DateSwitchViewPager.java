/*
 * Pages through 52 weeks with a PagerAdapter whose page objects are SimpleCalendarPageHolder
 * instances. Live holders are kept in mHolders so refreshSelect can recolour all of them.
 * weekStart counts week starts back from the current week at the last position. dayStart
 * normalises every day to local midnight, so selected days and data days compare as equal longs.
 * The listener hears of each page that is built and of each day that is tapped.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A strip of weeks to page through, the current week last. Each page shows its seven days; days
 * that have data (bindData) stand out, the selected day is marked, and tapping a day selects it.
 * A page asks its listener for its data when it is built (onViewInstantiate with its first and
 * last millisecond).
 */
public class DateSwitchViewPager extends ViewPager {
    private static final int WEEKS = 52;
    /**
     * Nominal day length in milliseconds. Day cells add half of it before flooring to midnight, so
     * a day of 23 or 25 hours still lands on the intended date.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private DateListener mDateListener;
    private long mSelectDay;
    private final List<SimpleCalendarPageHolder> mHolders = new ArrayList<>();

    public DateSwitchViewPager(Context context) {
        this(context, null);
    }

    public DateSwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before any listener is set, so pages built here get no onViewInstantiate;
        // setOnDateSelectListener rebuilds them so the listener is asked for every page's data.
        reInit();
    }

    public void setOnDateSelectListener(DateListener listener) {
        mDateListener = listener;
        reInit();
    }

    /** Back to the current week, every page built anew. */
    public void reInit() {
        mHolders.clear();
        // A new adapter makes the pager destroy the old pages through destroyItem and build the
        // visible ones again.
        setAdapter(new WeekAdapter());
        // Position 51 is the current week; false skips the scroll animation.
        setCurrentItem(WEEKS - 1, false);
    }

    /** Marks the day of time as selected. */
    public void refreshSelect(long time) {
        // Stored as local midnight so refresh can compare it with each cell's day by plain
        // equality.
        mSelectDay = dayStart(time);
        for (SimpleCalendarPageHolder holder : mHolders) {
            holder.refresh();
        }
    }

    private static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The first day of the week of page position. */
    private static long weekStart(int position) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart(System.currentTimeMillis()));
        // Moves back to the default locale's first day of the week within the current week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Position 51 adds 0 weeks, position 50 goes back one week, position 0 goes back 51.
        cal.add(Calendar.WEEK_OF_YEAR, position - (WEEKS - 1));
        return cal.getTimeInMillis();
    }

    private class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return WEEKS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The holder object is the page key, and its layout is the page view.
            return view == ((SimpleCalendarPageHolder) object).mLayout;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleCalendarPageHolder holder = new SimpleCalendarPageHolder(getContext(), weekStart(position));
            container.addView(holder.mLayout);
            mHolders.add(holder);
            if (mDateListener != null) {
                // The range runs from the week's first millisecond to its last, 7 * DAY - 1 later,
                // which is start + 604 799 999.
                mDateListener.onViewInstantiate(holder, holder.mStart, holder.mStart + 7 * DAY - 1);
            }
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((SimpleCalendarPageHolder) object).mLayout);
            // Dropping the holder keeps refreshSelect from touching pages that are no longer
            // shown.
            mHolders.remove(object);
        }
    }

    /** One week page. */
    public class SimpleCalendarPageHolder {
        private final long mStart;
        private final LinearLayout mLayout;
        private final List<Long> mDataDays = new ArrayList<>();

        SimpleCalendarPageHolder(Context context, long start) {
            mStart = start;
            mLayout = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                // Half a day past the nominal start of cell i, floored to midnight, gives that
                // cell's date.
                final long day = dayStart(start + i * DAY + DAY / 2);
                TextView item = new TextView(context);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, 16, 0, 16);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(day);
                item.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Days after the current moment cannot be selected. Today's midnight is
                        // never later than now, so today can.
                        if (day <= System.currentTimeMillis()) {
                            refreshSelect(day);
                            if (mDateListener != null) {
                                mDateListener.onDateSelect(day);
                            }
                        }
                    }
                });
                mLayout.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            refresh();
        }

        /** The days (any time within them) of this week that have data. */
        public void bindData(List<Long> days) {
            mDataDays.clear();
            if (days != null) {
                for (Long day : days) {
                    // Normalised so that any time within a day matches that day's cell.
                    mDataDays.add(dayStart(day));
                }
            }
            refresh();
        }

        void refresh() {
            for (int i = 0; i < 7; i++) {
                long day = dayStart(mStart + i * DAY + DAY / 2);
                TextView item = (TextView) mLayout.getChildAt(i);
                // Selection wins over data: a selected day that has data still shows the selection
                // colour, and days without data get the third colour.
                item.setTextColor(day == mSelectDay ? Color.parseColor("#5788FF")
                        : mDataDays.contains(day) ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
            }
        }
    }

    public interface DateListener {
        void onDateSelect(long date);

        void onViewInstantiate(SimpleCalendarPageHolder view, long startTime, long endTime);
    }
}
