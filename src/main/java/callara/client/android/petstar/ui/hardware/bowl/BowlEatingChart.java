/*
 * Drives a horizontally scrolling chart of bowl consumption with one item per calendar day, from
 * the first day of START_YEAR through today. The constructor builds the day list once and attaches
 * an adapter over it. notifyUpdate later supplies the statistics, records their highest
 * consumption and redraws; each bound item then finds the entry for its own day and scales its bar
 * against that maximum. Subclasses supply onDayClick, which receives the tapped day's millisecond
 * value.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlDailyStatisticsBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlEatingItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BowlEatingChart {

    public static final int START_YEAR = 2016;

    private RecyclerView mRecyclerView;
    private Drawable mDrawable;
    private List<Long> mDateList;
    private BowlDailyStatisticListBean mStatisticsListBean;
    private int mMaxConsumption;

    public BowlEatingChart(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mDrawable = recyclerView.getResources().getDrawable(R.drawable.shape_orange_2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The day list is computed once here, so its last entry is the day the chart was created.
        mDateList = getDateList();

        mRecyclerView.setAdapter(new TestAdapter(mDateList));
    }

    /**
     * Returns the day at the last visible item position, read from the same list the adapter
     * shows. It casts to the LinearLayoutManager set in the constructor.
     */
    public long getFirstDate() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstPosition = layoutManager.findLastVisibleItemPosition();
        return mDateList.get(firstPosition);
    }

    /**
     * The maximum is stored before the adapter is notified because every rebound item divides by
     * it. result.statistics is iterated directly, so it must not be null.
     */
    public void notifyUpdate(BowlDailyStatisticListBean result) {
        mMaxConsumption = getMaxConsumption(result.statistics);
        mStatisticsListBean = result;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Joins year, 1-based month and day with hyphens and parses them in the default time zone,
     * which gives that day's local midnight in milliseconds. A parse failure is printed, and 0 is
     * returned.
     */
    public static long getMillsFromDate(int year, int month, int day) {
        long timeMills = 0;
        String dateString = year + "-" + month + "-" + day;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            timeMills = df.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMills;
    }

    /**
     * Walks each year from START_YEAR to the current year, each month up to the current month in
     * the current year, and each day of those months. The list is therefore ascending and ends
     * with today; for example, on the 10th of a month, the current month adds 10 entries.
     */
    public List<Long> getDateList() {
        List<Long> list = new ArrayList<>();
        long currentMills = System.currentTimeMillis();
        int currentYear = TimeUtils.getYear(currentMills);
        int currentMonth = TimeUtils.getMonth(currentMills);
        int day = TimeUtils.getDay(currentMills);
        for (int i = START_YEAR; i <= currentYear; i++) {
            List<Long> monthList = new ArrayList<>();
            for (int j = 1; j <= (i < currentYear ? 12 : currentMonth); j++) {
                List<Long> dayList = new ArrayList<>();
                Calendar cal = Calendar.getInstance();
                // Calendar months are 0-based, hence j - 1. Day 1 is set so that getActualMaximum
                // reports that month's length, such as 29 for February in a leap year.
                cal.set(i, j - 1, 1);
                int maxDay = cal.getActualMaximum(Calendar.DATE);
                // Only the current month of the current year stops at today
                for (int k = 1; k <= ((i < currentYear || j < currentMonth) ? maxDay : day); k++) {
                    long millsOfDay = getMillsFromDate(i, j, k);
                    dayList.add(millsOfDay);
                }
                monthList.addAll(dayList);
            }
            list.addAll(monthList);
        }
        return list;
    }

    /**
     * Returns 0 for an empty list, and also when no consumption is above 0.
     */
    private int getMaxConsumption(List<BowlDailyStatisticsBean> statisticsBeenList) {
        int maxConsumption = 0;
        for (BowlDailyStatisticsBean item : statisticsBeenList) {
            if (item.consumption > maxConsumption) {
                maxConsumption = item.consumption;
            }
        }
        return maxConsumption;
    }

    public String getValueByUnit(int value) {
        // The unit setting is read from the logged-in account on every call. When isPram is true
        // the value is shown unchanged; otherwise it goes through BowlUtils.g2lb.
        boolean mIsPram = BowlController.getInstance().isPram(AccountManager.getInstance().getLoginAccount());
        return mIsPram ? String.valueOf(value) : BowlUtils.g2lb(value);
    }

    /**
     * Carries one day's bar height as a fraction of the maximum, plus the label text, to a chart
     * item.
     */
    public static class SimpleChartBean {
        public float percent;
        public String value;
    }

    class TestAdapter extends CommonRcvAdapter<Long> {

        protected TestAdapter(List<Long> data) {
            super(data);
        }

        @Override
        public AdapterItem<Long> onCreateItem(int itemViewType) {
            return new BowlEatingItem() {
                @Override
                public SimpleChartBean getChartBean() {
                    // Scans the statistics for an entry whose day equals this item's millisecond
                    // value exactly. No statistics, or no match, gives null.
                    if (mStatisticsListBean != null && mStatisticsListBean.statistics != null) {
                        for (BowlDailyStatisticsBean item : mStatisticsListBean.statistics) {
                            if (item.day == getModel()) {
                                SimpleChartBean chartBean = new SimpleChartBean();
                                // For example, a consumption of 150 against a maximum of 300 gives
                                // 0.5.
                                chartBean.percent = 1.0f * item.consumption / mMaxConsumption;
                                chartBean.value = getValueByUnit(item.consumption);
                                return chartBean;
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void onSingleTabUp() {
                    // A tap forwards the item's own day value to the subclass.
                    onDayClick(getModel());
                }
            };
        }
    }

    public abstract void onDayClick(long dateMills);

    public void scrollToToday() {
        // The last position holds today, since the day list ends there.
        mRecyclerView.scrollToPosition(mDateList.size() - 1);
    }
}
