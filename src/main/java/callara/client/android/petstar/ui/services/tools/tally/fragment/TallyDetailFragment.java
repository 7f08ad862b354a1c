/*
 * Shows the logged-in account's tally entries as a paged list, with the current year's total in
 * the bar above it. PageDataLoader drives the paging. Its first-page hook asks TallyController for
 * entries from 0, and its next-page hook asks from the booking time of the last entry. The
 * delegate listener turns each page into rows with toRows and appends them. mLastDayTotal carries
 * the open day's total row from one page to the next, and newAdapter clears it with each fresh
 * list. reload starts both the list and the year total again; it runs at first show, after a
 * deletion and after an entry is added.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter.TallyListAdapter;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The tally's entries, newest first and paged by time. Each day starts with a total row carrying
 * the day's sum; the bar above the list shows the current year's total. A long press on an entry
 * offers to delete it. Money is in cents everywhere.
 */
public class TallyDetailFragment extends PetstarFragment {
    /**
     * Entries asked for per page; a page with fewer entries than this ends the paging.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView mRecyclerView;
    private TextView mYearTotalText;
    private LoadingView mLoadingView;
    private TallyListAdapter mAdapter;
    private LoadMoreView mLoadMoreView;
    /**
     * Built in onViewCreated; its hooks send the requests and its delegate listener fills the
     * adapter.
     */
    private PageDataLoader<TallyListBean> mPageDataLoader;
    /**
     * The list request now in flight; each new request cancels it first, and onRelease cancels it
     * too.
     */
    private Controller mLastController;
    /**
     * The total row of the last day shown; a next page that goes on with that day adds to it.
     */
    private TallyBean mLastDayTotal;

    public static TallyDetailFragment newInstance() {
        return new TallyDetailFragment();
    }

    /**
     * Cents as yuan with two decimals: "1250" gives "12.50" and "5" gives "0.05".
     */
    public static String getMoneyFormatString(String money) {
        // Empty or null gives 0 and so "0.00"; text that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        long cents = TextUtils.isEmpty(money) ? 0 : Long.parseLong(money);
        // movePointLeft(2) divides by 100 exactly, with no floating-point rounding, and
        // toPlainString keeps the result out of exponent form; a negative sum such as -5 gives
        // "-0.05".
        return new BigDecimal(cents).movePointLeft(2).toPlainString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tally_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.tally_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mYearTotalText = (TextView) view.findViewById(R.id.year_total_text);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mPageDataLoader = new PageDataLoader<TallyListBean>(mRecyclerView, false, PAGE_SIZE, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<TallyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The first page passes 0 where later pages pass the last booking time shown.
                mLastController = TallyController.getInstance().getTallyList(getLoginAccount(), 0, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<TallyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // pageNextNo is the booking time of the last entry shown.
                mLastController = TallyController.getInstance().getTallyList(getLoginAccount(), pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView(mLoadingView);
        mPageDataLoader.setDelegateLoadListener(new Listener<TallyListBean>() {
            @Override
            public void onNext(Controller controller, TallyListBean result) {
                // A first-page result replaces the whole list, so a new adapter, with a cleared
                // mLastDayTotal, comes before the rows are added.
                if (mPageDataLoader.isLoadFirstData()) {
                    newAdapter();
                }
                List<TallyBean> tallys = result.tallys == null ? new ArrayList<TallyBean>() : result.tallys;
                mAdapter.addData(toRows(tallys));
                if (!tallys.isEmpty()) {
                    // The cursor is the createTime of the last entry itself, never of a total row,
                    // because only the entries in tallys are looked at here.
                    mPageDataLoader.setPageNextNo(tallys.get(tallys.size() - 1).createTime);
                }
                // A full page means there may be more.
                boolean hasMore = tallys.size() >= mPageDataLoader.getPageSize();
                // Counted on entries, not rows: 20 entries with 3 day totals still count as 20 and
                // keep the footer, while 7 entries hide it and stop the paging. An exactly full
                // last page leads to one more request that comes back empty.
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.setFooter(hasMore ? mLoadMoreView : null);
                // A full refresh also redraws the earlier day total row that toRows may have just
                // added to.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(Controller controller) {
                // Only an empty list shows the empty text; a later page with nothing new leaves
                // the rows in place.
                if (mAdapter.getItems().isEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.tally_detail_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failed first load with nothing shown gets the failure view; a failed later
                // page keeps the rows and only shows a toast.
                if (mAdapter.getItems().isEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
        // An adapter exists before the first result arrives, so onComplete and onError, which can
        // come before any onNext, never meet a null mAdapter.
        newAdapter();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The first load waits for onPostCreate, after onViewCreated has set up the loader.
        reload();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Drops the pending list request so its listener does not fill a released view.
        cancelController(mLastController);
    }

    /**
     * A fresh adapter: the 48dp header keeps the first row below the year total bar, the footer
     * shows while more pages may come.
     */
    private void newAdapter() {
        mAdapter = new TallyListAdapter();
        mAdapter.setHeader(new Object());
        mLoadMoreView = new LoadMoreView(getContext());
        mLoadMoreView.loadMoreText();
        mAdapter.setLoadMoreView(mLoadMoreView);
        mAdapter.setOnTallyAdapterListener(new TallyListAdapter.OnTallyAdapterListener() {
            @Override
            public void onClickDelete(TallyBean tallyBean) {
                confirmDelete(tallyBean);
            }
        });
        // Cleared with each new adapter; otherwise the first entry of a reloaded list would add
        // onto a total row that is no longer shown.
        mLastDayTotal = null;
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The entries with a total row before each new day; the totals are summed as they go.
     */
    private List<TallyBean> toRows(List<TallyBean> tallys) {
        List<TallyBean> rows = new ArrayList<>();
        for (TallyBean tally : tallys) {
            // A new total row starts on the first entry and whenever the day differs from the
            // previous entry's day; with entries newest first, each run of one day gets one row.
            if (mLastDayTotal == null || !DateUtils.isSameDay(mLastDayTotal.createTime, tally.createTime)) {
                mLastDayTotal = new TallyBean();
                // The row gets type 1 and the day's first createTime, and its money starts at "0"
                // and grows below.
                mLastDayTotal.type = 1;
                mLastDayTotal.createTime = tally.createTime;
                mLastDayTotal.money = "0";
                rows.add(mLastDayTotal);
            }
            // Sums as long cents kept in a String: a day with 1200 and 300 gives "1500", and the
            // name becomes "¥15.00". When a next page goes on with the same day, this adds to the
            // row already in the adapter, which the refresh in onNext then redraws.
            mLastDayTotal.money = String.valueOf(Long.parseLong(mLastDayTotal.money) + Long.parseLong(tally.money));
            mLastDayTotal.name = "¥" + getMoneyFormatString(mLastDayTotal.money);
            rows.add(tally);
        }
        return rows;
    }

    /** The list from the newest entry, and the year's total. */
    private void reload() {
        // needCache false asks for a fresh first page; its result goes through the delegate
        // listener and replaces the list.
        mPageDataLoader.loadFirstPageData(false);
        // The year comes from the device clock's current time.
        final int year = TimeUtils.getYear(System.currentTimeMillis());
        TallyController.getInstance().summaryReport(getLoginAccount(), false, String.valueOf(year), new Listener<TallyReportListBean>() {
            @Override
            public void onNext(Controller controller, TallyReportListBean result) {
                // Sums the reports' money in cents; no reports gives 0, shown as "0.00".
                long total = 0;
                if (result.reports != null) {
                    for (TallyReportBean report : result.reports) {
                        total += report.money;
                    }
                }
                mYearTotalText.setText(String.format(PetStringUtil.getString(R.string.tally_year_total), year,
                        getMoneyFormatString(String.valueOf(total))));
            }
        });
    }

    private void confirmDelete(final TallyBean tallyBean) {
        // The callback passed here runs the deletion; the last argument is null.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.tally_delete_confirm),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TallyController.getInstance().deleteTally(getLoginAccount(), tallyBean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                // Removes the entry's row by tallybookId at once, before reload
                                // brings the list back from the server.
                                mAdapter.deleteTally(tallyBean.tallybookId);
                                // The day totals and the year total change too.
                                reload();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // A failed deletion keeps the row and only shows a toast.
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new entry from TallyAddActivity may fall on any day, so the list starts again.
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }
}
