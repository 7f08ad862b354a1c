/*
 * Lets the user set a fixed-cycle reminder for one pet and saves it to the server. onCreate looks
 * up the race's NoticeBean, which gives the cycle length and the days-ahead choices, and closes
 * the screen when none is found. The two pickers write mLastTime and mNoticeDay, and each then
 * calls refreshView, which redraws all three rows from those fields. save derives the next time
 * from mLastTime, sends it through petNoticeOpen, and on success opens DisplayNoticeActivity and
 * finishes. mLastController lets a dismissed dialog or onRelease cancel the request.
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
 * Sets a care reminder that repeats on a fixed cycle (bath, check-up, nails, ...): the user picks
 * the day it was last done and how many days ahead to be reminded; the next time is that day plus
 * the reminder's cycle. The assist notice, when given, is shown as a hint.
 */
public class NoticeCommonActivity extends PetstarActivity {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L keeps the product in long
     * arithmetic, and it stays long when multiplied by a day count.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private PetBean mPetBean;
    private PetNoticeBean mPetNoticeBean;
    private PetNoticeBean mAssistPetNoticeBean;
    private NoticeBean mNoticeBean;

    private TextView mLastTimeView;
    private TextView mNextTimeView;
    private TextView mNoticeDayView;
    private TitleBar mTitleBar;

    /**
     * Millis of the chosen last day; 0 means not chosen yet, and refreshView and save treat
     * anything <= 0 as unset.
     */
    private long mLastTime;
    /**
     * Index into mNoticeDayArray starting at 0, so the first entry shows before any choice; the
     * array therefore must not be empty.
     */
    private int mNoticeDay;
    private String[] mNoticeDayArray;
    /**
     * The running save request, kept so that it can be cancelled.
     */
    private Controller mLastController;

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, PetNoticeBean assistPetNoticesBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeCommonActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean)
                    .putExtra("assistNotices", assistPetNoticesBean));
        }
    }

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean) {
        launch(activity, petBean, petNoticeBean, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mAssistPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("assistNotices");
        // The cycle and the days ahead come from the built-in reminder of the pet's race.
        if (mPetBean != null && mPetBean.breed != null && mPetNoticeBean != null) {
            mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        }
        // Also catches missing extras, since the lookup is skipped then; returning before
        // setContentView means no view is ever touched.
        if (mNoticeBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notice_common);
        // Built once from the race's noticeDay; both the picker and refreshView index into it.
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(mNoticeBean.noticeDay);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLastTimeView = (TextView) findViewById(R.id.last_time);
        mNextTimeView = (TextView) findViewById(R.id.next_time);
        mNoticeDayView = (TextView) findViewById(R.id.notice_day);
        ((TextView) findViewById(R.id.cycle_day)).setText(String.format(getString(R.string.notice_cycle_day), mNoticeBean.cycleDay));
        TextView assistView = (TextView) findViewById(R.id.assist_notice);
        // The hint appears only when the assist reminder already has a next time; otherwise its
        // row is removed from the layout.
        if (mAssistPetNoticeBean != null && mAssistPetNoticeBean.nextTime > 0) {
            assistView.setText(String.format(getString(R.string.notice_assist), mAssistPetNoticeBean.getName(),
                    TimeUtils.timeFormat3(mAssistPetNoticeBean.nextTime)));
        } else {
            assistView.setVisibility(View.GONE);
        }
        mLastTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The last time is a day already past: future days are refused by the window.
                ChoiceDayWindow window = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mLastTime = TimeUtils.getMillsFromDate(year, month, day);
                        refreshView();
                    }
                });
                // The picker opens on the day already chosen, or on today when none is.
                long time = mLastTime > 0 ? mLastTime : System.currentTimeMillis();
                window.show(mTitleBar, TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
            }
        });
        mNoticeDayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getActivity(), mNoticeDayArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int index, String choice) {
                        // Entry i of the array reads "i days ahead", so the index is the day count.
                        mNoticeDay = index;
                        refreshView();
                    }
                });
                // The current index preselects its row in the window.
                window.show(mTitleBar, mNoticeDay);
            }
        });
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
        // First fill: with mLastTime at 0, both time rows show the not-set text.
        refreshView();
    }

    private long getNextTime() {
        // Adds whole cycles of DAY to the last time. Example: cycleDay 30 gives mLastTime + 30 ×
        // 86,400,000 = mLastTime + 2,592,000,000 ms.
        return mLastTime + mNoticeBean.cycleDay * DAY;
    }

    private void refreshView() {
        String notSet = PetStringUtil.getString(R.string.pet_notice_not_set);
        mLastTimeView.setText(String.format(getString(R.string.notice_last_time), mLastTime > 0 ? TimeUtils.timeFormat3(mLastTime) : notSet));
        // The next time depends only on the last time, so it stays unset until a last day is
        // picked.
        mNextTimeView.setText(String.format(getString(R.string.notice_next_time), mLastTime > 0 ? TimeUtils.timeFormat3(getNextTime()) : notSet));
        mNoticeDayView.setText(mNoticeDayArray[mNoticeDay]);
    }

    private void save() {
        // Without a last day no next time can be derived, so saving stops here with a toast.
        if (mLastTime <= 0) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.notice_last_time_empty));
            return;
        }
        // Captured once so the request and the DisplayNoticeActivity launch use the same value.
        final long nextTime = getNextTime();
        cancelController(mLastController);
        // The two zeros sit where the immunity screen passes its immune stage and brand.
        NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, mLastTime, nextTime,
                mNoticeDay, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The controller is stored only once the request starts; dismissing the
                        // progress dialog then cancels it.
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
                        // As after reopening a reminder, the set reminder is shown and the editor closes.
                        DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, nextTime);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The screen stays open with the user's choices intact, so save can be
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
