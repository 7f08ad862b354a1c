/*
 * Shows a summary report of tally amounts for a chosen year or month as a list in which each entry
 * carries its share of the total. onCreateView returns a bare list view, and onViewCreated then
 * builds the adapter, the header and the date picker. onPostCreate sets the period to the current
 * year and month and loads it. Every load goes through loadData, which requests the summary and,
 * on cached or fresh results, computes percentages before handing the list to the adapter. The
 * period fields are changed by the picker and by a successful add result, and are read by the
 * delete-event handler. That handler only runs while registered on the common event bus, between
 * onPostCreate and onRelease.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceMonthWindow;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter.TallyMapAdapter;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.TimeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class TallyMapFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;

    private TallyMapAdapter mAdapter;
    /**
     * Selected year; together with mCurrentMonth it decides the date key that loadData sends.
     */
    private int mCurrentYear;
    /**
     * Selected month; 0 means the whole year, and loadData then sends only the year.
     */
    private int mCurrentMonth;

    public static TallyMapFragment newInstance() {
        return new TallyMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is the list itself, and onViewCreated casts it back to RecyclerView.
        return new FixedRecyclerView(getContext());
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Paired with the unregister in onRelease; without it onEventMainThread never receives
        // delete events.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        long systemTime = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(systemTime);
        mCurrentMonth = TimeUtils.getMonth(systemTime);
        // mAdapter is created in onViewCreated, so this step relies on that method having already
        // run.
        mAdapter.setDateText(mCurrentYear, mCurrentMonth);
        loadData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Builds the date key from the current period and requests the summary; both cached and fresh
     * results replace the adapter data.
     */
    private void loadData() {
        String date;
        // Month 0 gives the year alone; month 7 is padded to "07" and month 11 stays "11", each
        // appended after the year.
        if (mCurrentMonth == 0) {
            date = String.valueOf(mCurrentYear);
        } else {
            date = mCurrentYear + (mCurrentMonth > 9 ? "" : "0") + mCurrentMonth;
        }

        TallyController.getInstance().summaryReport(getLoginAccount(),
                true, date, new Listener<TallyReportListBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, TallyReportListBean result) {
                        // Percentages are written into the report beans before setData, so the
                        // adapter sees them along with the total text.
                        calculatePercent(result);
                        mAdapter.setData(result.reports);
                    }

                    @Override
                    public void onNext(Controller controller, TallyReportListBean result) {
                        calculatePercent(result);
                        mAdapter.setData(result.reports);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        // Failures only show the error detail as a toast, and the current list is
                        // left as it is.
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
    }

    /**
     * Sums every entry's money, shows that total, then sets each entry's percent to money divided
     * by total; for example, amounts 30 and 70 give a total of 100 and percents 0.3 and 0.7.
     */
    public void calculatePercent(TallyReportListBean result) {
        long total = 0;
        // A null or empty report shows a total of 0 and returns before the percent loop.
        if (result.reports == null || result.reports.size() == 0) {
            mAdapter.setTotalText(total);
            return;
        }
        for (TallyReportBean tallyReportBean : result.reports) {
            total += tallyReportBean.money;
        }
        mAdapter.setTotalText(total);
        for (TallyReportBean tallyReportBean : result.reports) {
            // Multiplying by 1.0f makes the division floating point, so 30 of 100 gives 0.3
            // instead of an integer 0.
            tallyReportBean.percent = tallyReportBean.money * 1.0f / total;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast matches the view returned by onCreateView.
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TallyMapAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnDateSelectListener(new TallyMapAdapter.OnDateSelectListener() {
            @Override
            public void onDateSelect() {
                // Opens the month picker; show anchors it at the list and starts it on the current
                // selection.
                ChoiceMonthWindow choiceDayWindow = new ChoiceMonthWindow(getActivity(),
                        PetStringUtil.getString(R.string.pet_text_873), 2100,
                        1970, true);
                choiceDayWindow.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {
                    @Override
                    public void onChoice(ChoiceMonthWindow window, int year, int month) {
                        // The fields must be set before loadData, because loadData reads them to
                        // build the date key.
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        loadData();
                        mAdapter.setDateText(mCurrentYear, mCurrentMonth);
                    }
                });
                choiceDayWindow.show(mRecyclerView, mCurrentYear, mCurrentMonth);
            }
        });

        // Inflating with the list as parent but without attaching gives the header its layout
        // params; the adapter then places it.
        mAdapter.setHeadViewHolder(LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_tally_map_head, mRecyclerView, false));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add result is handled. The period jumps to the month of the new
        // tally's createTime so that the tally's month is the one shown.
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            TallyBean tallyBean = (TallyBean) data.getSerializableExtra("tallyBean");
            // When the extra is missing, the period and list stay unchanged.
            if (tallyBean != null) {
                mCurrentYear = TimeUtils.getYear(tallyBean.createTime);
                mCurrentMonth = TimeUtils.getMonth(tallyBean.createTime);
                loadData();
                mAdapter.setDateText(mCurrentYear, mCurrentMonth);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TallyDeleteEvent tallyDeleteEvent){
        // The deleted tally's year and month come from its createTime, the same way as for added
        // tallies.
        int tallyDeleteYear = TimeUtils.getYear(tallyDeleteEvent.tallyBean.createTime);
        int tallyDeleteMonth = TimeUtils.getMonth(tallyDeleteEvent.tallyBean.createTime);
        // Only reloads when the deleted tally falls in the period being shown (a month, or the
        // whole year when the month is 0); deletions in other periods leave the list alone.
        if(mCurrentYear == tallyDeleteYear
                && (mCurrentMonth == 0 || mCurrentMonth == tallyDeleteMonth)){
            loadData();
        }
    }
}
