/*
 * Lets the user set the immunisation reminder for one pet and saves it to the server. onCreate
 * looks up the race's NoticeBean only to build the days-ahead choices, reads the race's vaccine
 * brand list, and closes the screen when no NoticeBean is found. Four pickers write mLastTime,
 * mNextTime, mImmuneBrand and mNoticeDay, and each then calls refreshView, which redraws every row
 * from those fields. save checks the dates that are required, with mHasDone deciding whether the
 * last day is one of them. It then sends all fields through petNoticeOpen, and on success it opens
 * DisplayNoticeActivity and finishes. mLastController lets a dismissed dialog or onRelease cancel
 * the request.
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
 * Sets the immunisation reminder. Immunisation has no fixed cycle, so the user picks the next date
 * and may name the vaccine brand; when the pet was immunised before (the first button of the
 * question before this screen), the day it was last done is asked for too, and the reminder is
 * sent as immune stage 1 (a booster), otherwise 0 (the first one). The assist notice, when given,
 * is shown as a hint.
 */
public class NoticeImmunityActivity extends PetstarActivity {

    private PetBean mPetBean;
    private PetNoticeBean mPetNoticeBean;
    private PetNoticeBean mAssistPetNoticeBean;
    /**
     * Read from the launch extra; it decides whether the last-time row is shown and required, and
     * which immune stage save sends.
     */
    private boolean mHasDone;

    private TextView mLastTimeView;
    private TextView mNextTimeView;
    private TextView mNoticeDayView;
    private TextView mImmuneBrandView;
    private TitleBar mTitleBar;

    /**
     * 0 means not chosen; without mHasDone it is never set and goes out as 0.
     */
    private long mLastTime;
    /**
     * Picked directly rather than derived from a cycle; 0 means not chosen and blocks saving.
     */
    private long mNextTime;
    /**
     * Index into mNoticeDayArray, starting at the first entry.
     */
    private int mNoticeDay;
    private String[] mNoticeDayArray;
    private String[] mImmuneBrandArray;
    /** 1 + the index of the chosen brand; 0 while none is chosen. */
    private int mImmuneBrand;
    private Controller mLastController;

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, PetNoticeBean assistPetNoticesBean,
                              boolean hasDone) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeImmunityActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean)
                    .putExtra("assistNotices", assistPetNoticesBean)
                    .putExtra("hasDone", hasDone));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mAssistPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("assistNotices");
        mHasDone = intent.getBooleanExtra("hasDone", false);
        // Local, unlike the common reminder screen: only its noticeDay is needed here, since no
        // cycle is added to any date.
        NoticeBean noticeBean = null;
        if (mPetBean != null && mPetBean.breed != null && mPetNoticeBean != null) {
            noticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        }
        // Also covers missing extras, since the lookup is skipped then; returning before
        // setContentView leaves every view untouched.
        if (noticeBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notice_immunity);
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(noticeBean.noticeDay);
        // Brands depend on the pet's race; mPetBean.breed is known to be non-null here because
        // noticeBean was found.
        mImmuneBrandArray = NoticeController.getInstance().getImmuneBrand(mPetBean.breed.raceId);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        mLastTimeView = (TextView) findViewById(R.id.last_time);
        mNextTimeView = (TextView) findViewById(R.id.next_time);
        mNoticeDayView = (TextView) findViewById(R.id.notice_day);
        mImmuneBrandView = (TextView) findViewById(R.id.immune_brand);
        // Without a prior immunisation there is no last day to ask for, so its row is removed and
        // its click can never fire.
        mLastTimeView.setVisibility(mHasDone ? View.VISIBLE : View.GONE);
        TextView assistView = (TextView) findViewById(R.id.assist_notice);
        // The hint appears only when the assist reminder already has a next time.
        if (mAssistPetNoticeBean != null && mAssistPetNoticeBean.nextTime > 0) {
            assistView.setText(String.format(getString(R.string.notice_assist), mAssistPetNoticeBean.getName(),
                    TimeUtils.timeFormat3(mAssistPetNoticeBean.nextTime)));
        } else {
            assistView.setVisibility(View.GONE);
        }
        mImmuneBrandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getActivity(), mImmuneBrandArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int index, String choice) {
                        // Stored one higher so that 0 can mean no brand. Example: tapping the
                        // third entry, index 2, stores 3.
                        mImmuneBrand = index + 1;
                        refreshView();
                    }
                });
                // Reverses the shift to preselect the chosen entry; with no brand chosen, the
                // first entry is preselected.
                window.show(mTitleBar, mImmuneBrand > 0 ? mImmuneBrand - 1 : 0);
            }
        });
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
                // No tip is passed here, unlike the last-time picker, because the next date lies
                // ahead.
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
                        mNoticeDay = index;
                        refreshView();
                    }
                });
                window.show(mTitleBar, mNoticeDay);
            }
        });
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
        // First fill: every row not yet chosen shows the not-set text.
        refreshView();
    }

    /**
     * Shared by both date rows: the tip goes to the window, and the window opens on the given
     * time, or on today when that time is 0.
     */
    private void showDayWindow(String futureTip, long time, ChoiceDayWindow.OnChoiceDayListener listener) {
        ChoiceDayWindow window = new ChoiceDayWindow(getActivity(), futureTip);
        window.setOnChoiceDayListener(listener);
        long shown = time > 0 ? time : System.currentTimeMillis();
        window.show(mTitleBar, TimeUtils.getYear(shown), TimeUtils.getMonth(shown), TimeUtils.getDay(shown));
    }

    private void refreshView() {
        String notSet = PetStringUtil.getString(R.string.pet_notice_not_set);
        mLastTimeView.setText(String.format(getString(R.string.notice_last_time), mLastTime > 0 ? TimeUtils.timeFormat3(mLastTime) : notSet));
        mNextTimeView.setText(String.format(getString(R.string.notice_next_time), mNextTime > 0 ? TimeUtils.timeFormat3(mNextTime) : notSet));
        // mImmuneBrand - 1 maps back into the array; at 0 the not-set text is shown instead of
        // indexing -1.
        mImmuneBrandView.setText(String.format(getString(R.string.notice_immune_brand), mImmuneBrand > 0 ? mImmuneBrandArray[mImmuneBrand - 1] : notSet));
        // Needs a non-empty day array, since mNoticeDay starts at 0.
        mNoticeDayView.setText(mNoticeDayArray[mNoticeDay]);
    }

    private void save() {
        // The last day is required only for a booster, while the next date is always required.
        if (mHasDone && mLastTime <= 0) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.notice_last_time_empty));
            return;
        }
        if (mNextTime <= 0) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.notice_next_time_empty));
            return;
        }
        // Cancels any earlier save so that repeated taps do not leave two requests running.
        cancelController(mLastController);
        // The stage is 1 for a booster and 0 for the first immunisation; the brand goes out as its
        // stored value, so 0 means none was chosen.
        NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, mHasDone ? 1 : 0, mImmuneBrand, mLastTime, mNextTime,
                mNoticeDay, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Stored when the request starts, so that dismissing the progress dialog
                        // can cancel it.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // The display screen gets the next date the user picked.
                        DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, mNextTime);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure the screen stays open with every choice kept, so save can be
                        // tried again.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels any save still in flight when the screen is released.
        cancelController(mLastController);
    }
}
