/*
 * Collects the days of a deworming reminder and sends them through NoticeController. onCreate
 * reads the pet, the reminder and the hasDone flag from the intent and looks up the breed's
 * NoticeBean, closing at once if none is found. initView wires three pickers that write mLastTime,
 * mNextTime and mNoticeDay, and every choice redraws through refreshView. save checks those
 * fields, sends them with petNoticeOpen under a progress dialog, and on success opens
 * DisplayNoticeActivity and finishes. The pending request is kept in mLastController, so closing
 * the dialog, a new save or onRelease can cancel it.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceCommentStringWindow;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

/**
 * Sets a deworming reminder (inside or outside). Deworming has no fixed cycle, so the user picks
 * the next date; when the pet was dewormed before (the first button of the question before this
 * screen), the day it was last done is asked for too.
 */
public class NoticeWormsActivity extends PetstarActivity {

    private PetBean mPetBean;
    private PetNoticeBean mPetNoticeBean;
    /**
     * True when the last deworming day must be given: it shows the last-time row and makes save
     * require mLastTime.
     */
    private boolean mHasDone;

    private TextView mLastTimeView;
    private TextView mNextTimeView;
    private TextView mNoticeDayView;
    private TitleBar mTitleBar;

    /**
     * Chosen days in milliseconds from TimeUtils.getMillsFromDate; 0 means not chosen yet, which
     * refreshView shows as not set and save checks for.
     */
    private long mLastTime;
    private long mNextTime;
    /**
     * Index into mNoticeDayArray of the chosen notice-day option; it starts at 0, the first
     * option.
     */
    private int mNoticeDay;
    /**
     * Options built from the breed's NoticeBean.noticeDay, used both as the row's text and as the
     * picker's items.
     */
    private String[] mNoticeDayArray;
    /**
     * Request of the latest save, kept so it can be cancelled before the next save, on dialog
     * dismissal and on release.
     */
    private Controller mLastController;

    /**
     * Does nothing when activity is null; the three extra keys are the ones onCreate reads back.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, boolean hasDone) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeWormsActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean)
                    .putExtra("hasDone", hasDone));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        // hasDone defaults to false, so without the extra the last-time row is hidden and save
        // does not ask for it.
        mHasDone = intent.getBooleanExtra("hasDone", false);
        NoticeBean noticeBean = null;
        // The reminder's settings depend on the pet's race and the reminder type; if the pet, its
        // breed or the reminder is missing, noticeBean stays null.
        if (mPetBean != null && mPetBean.breed != null && mPetNoticeBean != null) {
            noticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        }
        // Without a NoticeBean there are no notice-day options, so the screen closes before any
        // layout is set.
        if (noticeBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notice_worms);
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(noticeBean.noticeDay);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        // initView must run after mNoticeDayArray is set, because its closing refreshView indexes
        // that array.
        initView();
    }

    private void initView() {
        mLastTimeView = (TextView) findViewById(R.id.last_time);
        mNextTimeView = (TextView) findViewById(R.id.next_time);
        mNoticeDayView = (TextView) findViewById(R.id.notice_day);
        // When hidden, mLastTime stays 0 and is sent as 0, which save allows because mHasDone is
        // false.
        mLastTimeView.setVisibility(mHasDone ? View.VISIBLE : View.GONE);
        mLastTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A day already past: the window refuses future days.
                showDayWindow(PetStringUtil.getString(R.string.pet_text_873), mLastTime, new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mLastTime = TimeUtils.getMillsFromDate(year, month, day);
                        refreshView();
                    }
                });
            }
        });
        mNextTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Unlike the last-time row, no future-day tip is passed here; the next deworming
                // is normally a day still ahead.
                showDayWindow(null, mNextTime, new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mNextTime = TimeUtils.getMillsFromDate(year, month, day);
                        refreshView();
                    }
                });
            }
        });
        mNoticeDayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getActivity(), mNoticeDayArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int index, String choice) {
                        // Only the index is kept; save sends it, and refreshView looks up its text
                        // in mNoticeDayArray.
                        mNoticeDay = index;
                        refreshView();
                    }
                });
                // The picker opens on the current choice.
                window.show(mTitleBar, mNoticeDay);
            }
        });
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
        refreshView();
    }

    /**
     * Opens a ChoiceDayWindow under the title bar on the given day. futureTip goes straight to the
     * window's constructor.
     */
    private void showDayWindow(String futureTip, long time, ChoiceDayWindow.OnChoiceDayListener listener) {
        ChoiceDayWindow window = new ChoiceDayWindow(getActivity(), futureTip);
        window.setOnChoiceDayListener(listener);
        // A time of 0 or less means nothing was chosen yet, so the picker opens on today instead.
        // A chosen time reopens on that day.
        long shown = time > 0 ? time : System.currentTimeMillis();
        window.show(mTitleBar, TimeUtils.getYear(shown), TimeUtils.getMonth(shown), TimeUtils.getDay(shown));
    }

    /**
     * Redraws all three rows from the fields; it runs after each choice and once at the end of
     * initView.
     */
    private void refreshView() {
        String notSet = PetStringUtil.getString(R.string.pet_notice_not_set);
        // The last-time row is filled even when it is hidden.
        mLastTimeView.setText(String.format(getString(R.string.notice_last_time), mLastTime > 0 ? TimeUtils.timeFormat3(mLastTime) : notSet));
        mNextTimeView.setText(String.format(getString(R.string.notice_next_time), mNextTime > 0 ? TimeUtils.timeFormat3(mNextTime) : notSet));
        mNoticeDayView.setText(mNoticeDayArray[mNoticeDay]);
    }

    /**
     * The checks run in order: the last time first, only when mHasDone, then the next time. The
     * first one missing shows its toast and nothing is sent.
     */
    private void save() {
        if (mHasDone && mLastTime <= 0) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.notice_last_time_empty));
            return;
        }
        if (mNextTime <= 0) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.notice_next_time_empty));
            return;
        }
        // Any request still pending from an earlier save is cancelled before the next one starts.
        cancelController(mLastController);
        // mNoticeDay is sent as the chosen index. mLastTime is sent as 0 when the pet was not
        // dewormed before.
        NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, mLastTime, mNextTime,
                mNoticeDay, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Kept so that dismissing the dialog, a later save or onRelease can cancel
                        // this request.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the progress dialog by hand abandons the save.
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // The Boolean result is not read: reaching onNext counts as success, and
                        // DisplayNoticeActivity opens on the new next time.
                        DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, mNextTime);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        // On failure the screen stays open with its choices kept, so the user can
                        // save again.
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels a save still pending when the screen is released.
        cancelController(mLastController);
    }
}
