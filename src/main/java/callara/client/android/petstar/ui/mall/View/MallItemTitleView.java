/*
 * Renders the title strip above a mall section from a MallScenesBean: it shows or hides the title
 * and subtitle, links the subtitle, and for flash-sale sections runs a once-per-second countdown
 * into day, hour, minute and second fields. bindData is the entry point; it drops the previous
 * timer and activity reference, then picks the display from the bean's type and timeStateType. The
 * timer's finish handler writes timeStateType back into the bean, from 1 to 2 and then to 3, so
 * the bean is mutable state shared with the caller. Window-visibility and screen callbacks stop
 * the timer when hidden and rebind from the stored bean when shown.
 */
package callara.client.android.petstar.ui.mall.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

import java.lang.ref.WeakReference;

public class MallItemTitleView extends RelativeLayout {
    private static final long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Held weakly so the view does not keep the Activity alive; jump and the rebind path do
     * nothing once it has been cleared or collected.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Last bound bean; the subtitle click, the rebind path and the timer's onFinish read it, and
     * onFinish also updates its timeStateType.
     */
    private MallScenesBean mMallScenesBean;

    private RelativeLayout mRootLayout;
    private LinearLayout mTimeLayout;
    private TextView mLeftTitle;
    private TextView mRightTitle;
    private TextView mDayView;
    private TextView mHourView;
    private TextView mMinuteView;
    private TextView mSecondView;

    /**
     * At most one countdown exists, because every path that starts a timer cancels and drops the
     * previous one first.
     */
    private CountDownTimer mCountDownTimer;

    public MallItemTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // lookups below search this view's own tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_index_item_title_view, this);
        mRootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        mTimeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        mLeftTitle = (TextView) view.findViewById(R.id.left_title);
        mRightTitle = (TextView) view.findViewById(R.id.right_title);

        mDayView = (TextView) view.findViewById(R.id.day);
        mHourView = (TextView) view.findViewById(R.id.hour);
        mMinuteView = (TextView) view.findViewById(R.id.minute);
        mSecondView = (TextView) view.findViewById(R.id.second);
    }

    /**
     * Returns without changing anything if either argument is null. release() runs before the new
     * reference is stored, so a countdown from an earlier binding cannot keep writing into the
     * digit fields.
     */
    public void bindData(Activity activity, MallScenesBean item) {
        if(activity == null || item == null) {
            return;
        }
        release();
        mActivityRef = new WeakReference<>(activity);
        this.mMallScenesBean =  item;
        //是否显示标题，0不显示，1显示
        if(item.titleIsShow == 1) {
            mLeftTitle.setVisibility(VISIBLE);
            mLeftTitle.setText(item.title);
        } else {
            mLeftTitle.setVisibility(GONE);
        }
        //是否显示副标题，0不显示，1显示
        if(item.subTitleIsShow == 1) {
            mRightTitle.setText(item.subTitle);
            if(StringUtils.isEmpty(item.subUrl)) {
                mRightTitle.setOnClickListener(null);
            } else {
                // The listener reads mMallScenesBean at click time, not the item captured here, so
                // after a rebind it follows the newest bean.
                mRightTitle.setOnClickListener(new OnCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if(mMallScenesBean != null) {
                            jump(mMallScenesBean.subUrlOpenType, mMallScenesBean.subUrl);
                        }

                    }
                });
            }
            mRightTitle.setVisibility(VISIBLE);
        } else {
            mRightTitle.setOnClickListener(null);
            mRightTitle.setVisibility(GONE);
        }

        // Only types 1 and 2 change the time row and background; any other type keeps whatever the
        // previous binding set.
        if(item.type == 1) {//纯标题样式
            mTimeLayout.setVisibility(GONE);
            mRootLayout.setBackgroundColor(getResources().getColor(R.color.f4f4f4));
        } else if(item.type == 2) {//限时购
            mTimeLayout.setVisibility(VISIBLE);
            mRootLayout.setBackgroundColor(getResources().getColor(R.color.ffffff));
            // State 1 replaces the title with the about-to-start text and counts down to
            // startTime, measured against the local clock plus BaseApplication.sysTimeDifference.
            // If startTime has already passed, the duration is negative and Android's
            // CountDownTimer calls onFinish at once, which moves straight on to the end countdown.
            if(item.timeStateType == 1) {//即将开始
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.about_to_start));
                long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                startTimer(item.startTime - currentTime);
            } else if(item.timeStateType == 2) {//已经开始
                long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                startTimer(item.endTime - currentTime);
            } else {//已经结束
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.pet_text_933));

            }
        }

    }

    /**
     * Unlike stop(), this also drops the activity reference and zeroes the digits, so it is used
     * only when a fresh binding follows.
     */
    private void release() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
        initTimerView();
    }

    /**
     * Cancels only the timer; the activity reference and bean are kept so a later rebind can start
     * the countdown again.
     */
    private void stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Rebinds the stored bean with the weakly held activity; if it has been collected, get()
     * returns null and the public bindData returns early.
     */
    private void bindData() {
        if (mActivityRef != null) {
            bindData(mActivityRef.get(), mMallScenesBean);
        }
    }


    private void startTimer(long millisInFuture) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(millisInFuture, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
               updateTimerView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the start countdown ends, the title is restored by titleIsShow, the bean is
                // marked started (2) and a countdown to endTime begins at once; when the end
                // countdown ends, the bean is marked finished (3). Because the bean itself
                // changes, a later rebind continues from the new state instead of repeating the
                // start countdown.
                initTimerView();
                if (mMallScenesBean.timeStateType == 1) {
                    if(mMallScenesBean.titleIsShow == 1) {
                        mLeftTitle.setVisibility(VISIBLE);
                        mLeftTitle.setText(mMallScenesBean.title);
                    } else {
                        mLeftTitle.setVisibility(GONE);
                    }
                    mMallScenesBean.timeStateType = 2;
                    long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                    startTimer(mMallScenesBean.endTime - currentTime);
                } else {
                    mMallScenesBean.timeStateType = 3;
                    mLeftTitle.setVisibility(VISIBLE);
                    mLeftTitle.setText(PetStringUtil.getString(R.string.pet_text_933));
                }
            }
        };
        mCountDownTimer.start();
    }




    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible rebinds, which recomputes the remaining time from the clock instead of
        // resuming the cancelled timer; any other visibility stops it.
        if (visibility == VISIBLE) {
            bindData();
        } else {
            stop();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Same rule as the window-visibility handler: screen on rebinds, screen off stops the
        // countdown.
        if (screenState == SCREEN_STATE_ON) {
            bindData();
        } else {
            stop();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void updateTimerView(long millisUntilFinished) {
        if(millisUntilFinished <= 0) {
            initTimerView();
            return;
        }
        // Works in whole seconds. Example: 90,061,000 ms is 90,061 s, giving day 01, hour 01 (25 %
        // 24), minute 01 (1501 % 60), second 01. Days are not capped, so 100 days or more prints
        // three digits.
        long time = millisUntilFinished / 1000;
        String day = String.format("%02d", (time / (60 * 60 * 24)));
        String hour = String.format("%02d", (time / (60 * 60) % 24));
        String minute = String.format("%02d", (time / 60 % 60));
        String second = String.format("%02d", (time / 1 % 60));
        mDayView.setText(day);
        mHourView.setText(hour);
        mMinuteView.setText(minute);
        mSecondView.setText(second);
    }

    private void initTimerView() {
        mDayView.setText("00");
        mHourView.setText("00");
        mMinuteView.setText("00");
        mSecondView.setText("00");
    }

    /**
     * 连接点击跳转处理
     */
    private void jump(int openType, String urls) {
        // Acts only while the activity is alive and the link is non-empty. Type 1 opens the link
        // in PublicWebViewActivity, 2 runs it as an in-app command, 3 sends an external-link
        // intent if some app can take it and otherwise shows a toast; other types do nothing.
        if(mActivityRef != null && mActivityRef.get() != null && !StringUtils.isEmpty(urls)) {

            if(openType == 1) {//网页
                PublicWebViewActivity.launch(mActivityRef.get(), urls, "");
            } else if(openType == 2) {//APP内命令
                new YourPetCommandHandlers(mActivityRef.get()).executeCommand(urls);
            } else if(openType == 3) {//跳转到其他APP
                Intent intent = IntentUtils.openLink(urls);
                if (IntentUtils.isIntentAvailable(mActivityRef.get(), intent)) {
                    mActivityRef.get().startActivity(intent);
                } else {
                    ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.pet_text_714));//无法跳转
                }
            }
        }
    }
}
