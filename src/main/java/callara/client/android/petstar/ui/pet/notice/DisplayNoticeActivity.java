/*
 * Shows one care reminder for one pet, picked by the pet id and notice type extras. It shows the
 * next due date as separate year, month and day parts, how many days remain, the pet's name and
 * icon, and when the task was last done. If the caller passes no next time, onCreate first fetches
 * the notice, and only that fetch fills the cached history bean that the last-finish label and the
 * date picker need. Confirm dialogs either mark the task done, which reloads the next date in
 * place, or switch the reminder off, which closes the screen. finish cancels the done/close
 * request and the fetch.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 关闭提醒
 */

public class DisplayNoticeActivity extends PetstarActivity implements View.OnClickListener{

    /**
     * Intent extra keys read in onCreate; a missing extra is read as 0.
     */
    public static final String PET_ID = "petId";
    public static final String NOTICE_TYPE = "notice_type";
    /**
     * Optional; when absent or 0, onCreate fetches the notice from the server instead of showing a
     * caller-supplied date.
     */
    public static final String NEXT_TIME = "next_time";
    private TitleBar mTitle;
    private TextView mTvNextTimeDesc;
    private TextView mPetName;
    private SimpleDraweeView mPetIcon;
    private TextView mLastFinishTime;
    private TextView mTvNextTimeYear;
    private TextView mTvNextTimeMonth;
    private TextView mTvNextTimeDay;
    private TextView mTvDistanceDayDesc;
    private TextView mTvCompleteNotice;
    private TextView mTvCloseNotice;
    private long mPetId;
    /**
     * Reminder type id; it picks the server record, the display name from
     * NoticeController.getName, the help page and the statistics noticeId.
     */
    private int mNoticeType;
    /**
     * Next due time in milliseconds, or 0 when unknown; 0 makes getNoticeString return an empty
     * description.
     */
    private long mNextTime;
    /**
     * Display name of the reminder type, set in initData and substituted into every formatted
     * label and dialog title.
     */
    private String mNoticeDesc;
    /**
     * Handle of the current done or close request. The two share it, so starting one cancels the
     * other, and dismissing the progress dialog cancels it.
     */
    private Controller mLastController;
    /**
     * Handle of the notice fetch, kept apart from mLastController so the done and close requests
     * do not cancel it.
     */
    private Controller mLastInfoController;
    /**
     * Dialog titles built on first use and cached, because mNoticeDesc does not change while the
     * screen is open.
     */
    private String mCloseNoticeDialogTitle;
    private String mFinishNoticeDialogTitle;
    /**
     * Result of the notice fetch; stays null when the caller passed a next time, which leaves the
     * last-finish label blank and makes the edit-time click do nothing.
     */
    private GetPetNoticeHistoryBean mGetPetNoticeHistoryBean;
    private PetBean mPetBean;
    private View mEditFinishTime;

    /**
     * Context overloads add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because
     * Android requires it to start an activity from such a context; the Activity overloads skip
     * that check.
     */
    public static void launch(Context context,int type, long petId) {
        if (context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, type);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
    /**
     * Passing nextTime lets the screen show the date at once without a fetch, but then there is no
     * history bean for the last-finish time.
     */
    public static void launch(Context context,int type, long petId, long nextTime) {
        if (context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, type);
            intent.putExtra(NEXT_TIME, nextTime);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
    public static void launch(Activity activity,int type, long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, type);
            activity.startActivity(intent);
        }
    }
    public static void launch(Activity activity,int type, long petId, long nextTime) {
        if (activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, type);
            intent.putExtra(NEXT_TIME, nextTime);
            activity.startActivity(intent);
        }
    }

    /**
     * The fetch is started before initView, and its callbacks write to views that initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_notice);
        Intent intent = getIntent();
        mPetId = intent.getLongExtra(PET_ID,0);
        mNoticeType = intent.getIntExtra(NOTICE_TYPE,0);
        mNextTime = intent.getLongExtra(NEXT_TIME,0);
        if(mNextTime == 0){
            getNoticeInfo();
        }

        //初始化有UI
        initView();
        // The pet comes from the logged-in account's local data, not from the server; if the id is
        // unknown, mPetBean is null and the name and icon keep their layout defaults.
        mPetBean = getLoginAccount().getPet(mPetId);
        renderPetInfo();
    }

    /**
     * Cancels any earlier fetch before starting a new one, so at most one fetch result arrives.
     */
    private void getNoticeInfo() {
        cancelController(mLastInfoController);
        mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                super.onNext(controller, result);
                mGetPetNoticeHistoryBean = result;
                getDialogModule().dismissDialog();
                // A missing notice or a nextTime of 0 counts as "no reminder": the user sees a
                // toast and the screen closes instead of showing an empty date.
                if (result != null && result.notice != null && result.notice.nextTime != 0) {
                    updateView(result.notice.nextTime);
                    refreshLastFinishTime();
                }else{
                    ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.pet_text_1142));
                    finish();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
    }

    private void initView() {
        mTvNextTimeDesc = (TextView) findViewById(R.id.tv_next_notice_desc);
        mTvNextTimeYear = (TextView) findViewById(R.id.tv_next_notice_time_year);
        mTvNextTimeMonth = (TextView) findViewById(R.id.tv_next_notice_time_month);
        mTvNextTimeDay = (TextView) findViewById(R.id.tv_next_notice_time_day);
        mEditFinishTime = findViewById(R.id.update_time);
        mPetName = (TextView) findViewById(R.id.pet_name);
        mPetIcon = (SimpleDraweeView) findViewById(R.id.pet_icon);
        mLastFinishTime = (TextView) findViewById(R.id.last_finish_time);
        mTvDistanceDayDesc = (TextView)findViewById(R.id.tv_distance_desc);
        mTvCompleteNotice = (TextView)findViewById(R.id.tv_complete);
        mTvCloseNotice = (TextView)findViewById(R.id.tv_close_notice);
        mTitle = (TitleBar) findViewById(R.id.titleBar);
        mTitle.setLeftViewIsBack();
        mTitle.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitle.setRightView(PetStringUtil.getString(R.string.pet_text_1162));
        // The help page needs the pet's breed raceId, so the tap does nothing while the pet or its
        // breed is unknown.
        mTitle.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPetBean!=null && mPetBean.breed !=null){
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mNoticeType),"");
                }

            }
        });
        mTvCompleteNotice.setOnClickListener(this);
        mTvCloseNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is built once and cached. mNoticeDesc is set in initData, which runs
                // in onPostCreate, so it is set by the time a click can happen.
                if(mCloseNoticeDialogTitle == null){
                    mCloseNoticeDialogTitle = getString(R.string.close_notice_there_is_no_remind_are_u_sure);
                    mCloseNoticeDialogTitle = String.format(mCloseNoticeDialogTitle,mNoticeDesc);
                }

                showCloseNoticeDialog(mCloseNoticeDialogTitle);
            }
        });
        mEditFinishTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showChoiceFinishTimeWindow();
            }
        });
    }

    /**
     * Labels are filled here rather than in onCreate; initData reads the views, so initView must
     * already have run.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    /**
     * Each template takes the reminder name as its format argument; the last step draws the date
     * from mNextTime, which a later fetch may overwrite via updateView.
     */
    private void initData() {
        String nextTimeDesc = getString(R.string.next_notice_time);
        mNoticeDesc = NoticeController.getInstance().getName(mNoticeType);
        nextTimeDesc = String.format(nextTimeDesc,mNoticeDesc);
        mTvNextTimeDesc.setText(nextTimeDesc);

        String completeNotice = getString(R.string.complete_notice);
        completeNotice = String.format(completeNotice,mNoticeDesc);
        mTvCompleteNotice.setText(completeNotice);

        mTitle.setTitleView(mNoticeDesc);

        updateView(mNextTime);
    }

    /**
     * Returns an empty string for time 0 and null if the day string cannot be parsed. Otherwise
     * the time is cut to local midnight of its date by formatting it with TimeUtils.timeFormat3
     * and parsing it back as yyyy-MM-dd.
     */
    private String getNoticeString(long time,String noticeDesc){
        String nextNoticeDayDesc = null;
        if (time == 0) {
            nextNoticeDayDesc = "";
        }else{
            try {
                String timeStr = TimeUtils.timeFormat3(time);
                long timeDay = new SimpleDateFormat("yyyy-MM-dd").parse(timeStr).getTime();
                // The day count is rounded up when the gap is positive. At 10:00, a date tomorrow
                // gives a midnight gap of +14h: 0 whole days plus the remainder gives 1. A date
                // today gives -10h: the quotient truncates to 0 and the negative remainder adds
                // nothing, so 0 means "today". Yesterday gives -34h, which truncates to -1.
                long day = (timeDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                if ((timeDay - System.currentTimeMillis()) % (24 * 60 * 60 * 1000) > 0) {
                    day +=1;
                }
                if (day == 0) {
                    nextNoticeDayDesc = getString(R.string.distance_today_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, noticeDesc);
                } else if (day > 0) {
                    nextNoticeDayDesc = getString(R.string.distance_next_notice_time);
                    // The templates take their arguments in different orders: the future one is
                    // (name, days) and the past one is (days, name), and the past one gets the
                    // negative count as is.
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, noticeDesc, day);
                } else {
                    nextNoticeDayDesc = getString(R.string.distance_past_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, day, noticeDesc);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return nextNoticeDayDesc;
    }

    /**
     * Year, month and day go into three separate views; TimeUtils decides whether the month is 0-
     * or 1-based.
     */
    private void updateView(long time) {
        String nextNoticeDayDesc = getNoticeString(time,mNoticeDesc);
        mTvNextTimeYear.setText(String.valueOf(TimeUtils.getYear(time)));
        mTvNextTimeMonth.setText(String.valueOf(TimeUtils.getMonth(time)));
        mTvNextTimeDay.setText(String.valueOf(TimeUtils.getDay(time)));
        mTvDistanceDayDesc.setText(nextNoticeDayDesc);
    }

    /**
     * The activity is the click listener only for the complete button; the other buttons have
     * their own anonymous listeners set in initView.
     */
    @Override
    public void onClick(View v) {
        if(v == mTvCompleteNotice){
            if(mFinishNoticeDialogTitle == null){
                mFinishNoticeDialogTitle = getString(R.string.finish_notice_there_is_no_remind_are_u_sure);
                mFinishNoticeDialogTitle = String.format(mFinishNoticeDialogTitle,mNoticeDesc);
            }
            showFinishNoticeDialog(mFinishNoticeDialogTitle);
        }
    }

    private void showFinishNoticeDialog(String title) {
        // The first callback runs finishNotice; the trailing null passes no second callback.
        getDialogModule().showTwoButtonDialog(title, getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finishNotice();
            }
        }, null);
    }

    private void showCloseNoticeDialog(String title) {
        getDialogModule().showTwoButtonDialog(title, getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The statistics event is sent as soon as the user confirms, before the close
                // request returns, so it is recorded even if the request later fails.
                closeNotice();
                Map<String, Object> statisticsParamsMap = new HashMap<>();
                // Type 2 tags this event as closing a reminder; noticeId carries the reminder
                // type, not a server record id.
                statisticsParamsMap.put("type", 2);
                statisticsParamsMap.put("noticeId", mNoticeType);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PET_NOTICE_TYPE, statisticsParamsMap));
            }
        }, null);
    }

    private void closeNotice(){
        cancelController(mLastController);
        // The call's return value is not stored. mLastController is only set when onStart hands
        // over the controller, so a cancel before onStart has nothing to stop.
        NoticeController.getInstance().petNoticeClose(getLoginAccount(), mPetId, mNoticeType, new Listener<Boolean>() {

            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // If the user dismisses the progress dialog, this listener cancels the request and
                // clears the handle, so a later finish does not cancel it again.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                LogUtils.e("result :  " + result);
                getDialogModule().dismissDialog();
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    /**
     * Unlike close, marking the task done keeps the screen open and redraws the date from the
     * server's newly computed next time.
     */
    private void finishNotice() {
        cancelController(mLastController);
        NoticeController.getInstance().petNoticeFinish(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {

            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                LogUtils.e("finish result :  " + result);
                // Only the next-date views change here; the last-finish label and the cached
                // history bean keep their earlier values.
                getDialogModule().dismissDialog();
                updateView(result.notice.nextTime);

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    /**
     * Cancelling both handles stops pending callbacks from touching views or starting a second
     * finish after the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        cancelController(mLastController);
        cancelController(mLastInfoController);
    }

    /**
     * Requires mGetPetNoticeHistoryBean to be non-null; it is called only after a successful fetch
     * or a successful finish-time update.
     */
    private void refreshLastFinishTime() {
        String timeStr = TimeUtils.timeFormat3(mGetPetNoticeHistoryBean.notice.lastFinishTime);
        mLastFinishTime.setText(timeStr);
    }

    private void renderPetInfo() {
        if(mPetBean != null){
            // Requests the 160-size WebP form of the pet icon.
            Uri iconUri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetBean.icon));
            mPetName.setText(mPetBean.name);
            mPetIcon.setImageURI(iconUri);
        }
    }

    public void showChoiceFinishTimeWindow() {
        // Without a fetched history bean, there is no current last-finish time to preselect, so
        // the picker is not shown.
        if (mGetPetNoticeHistoryBean != null) {
            ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(this, PetStringUtil.getString(R.string.pet_text_873));
            long now = System.currentTimeMillis();
            // The latest allowed date is today, because a finish time cannot be in the future.
            choiceDayWindow.setMaxDate(TimeUtils.getYear(now), TimeUtils.getMonth(now), TimeUtils.getDay(now), PetStringUtil.getString(R.string.pet_text_876));
            choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                @Override
                public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int dayOfMonth) {
                    // The chosen date is converted to milliseconds once and captured, so the
                    // server call and the local update use the same value.
                    final long time = TimeUtils.getMillsFromDate(year, month, dayOfMonth);
                    NoticeController.getInstance().updateFinishTime(getLoginAccount(), mPetId,mNoticeType,time,new Listener<Boolean>() {

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            // The cached bean is changed only after the server accepts the new
                            // time, so a failed update leaves the label unchanged.
                            mGetPetNoticeHistoryBean.notice.lastFinishTime = time;
                            refreshLastFinishTime();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
            });
            // The picker is anchored to the title bar and opens on the currently recorded
            // last-finish date.
            long time = mGetPetNoticeHistoryBean.notice.lastFinishTime;
            choiceDayWindow.show(mTitle, TimeUtils.getYear(time), TimeUtils.getMonth(time) , TimeUtils.getDay(time));
        }
    }
}
