/*
 * Lets the logged-in user pick a birthday and choose whether their age is shown publicly, then
 * sends both to the server on save. onCreate copies the account's openness flag and birthday into
 * fields. The date picker and the switch then edit only those fields and call refreshAccountInfo
 * to redraw the switch and the age text. save sends updateAge only if the date or the switch was
 * touched, adds a horoscope update once that succeeds, and closes the screen without waiting for
 * the reply.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EditAgeActivity extends PetstarActivity {
    private TitleBar mTitleBar;

    private LinearLayout mAgeLayoutView;

    private SwitchButton mAgeCheckBox;

    private TextView mAgeView;

    // 1 = age shown publicly, 2 = age hidden
    private int mOpenAge;

    /**
     * Birthday as epoch milliseconds, as read from the account or parsed from the picked date; 0
     * is treated as "no birthday set" here and in save.
     */
    private long mAgeTime;

    /**
     * Year, month and day are shared by the picker's initial selection, mBirthdayStr and the
     * horoscope calculation in save.
     */
    private int mCurrentYear;

    private int mCurrentMonth;

    private int mCurrentDay;

    private boolean mClickedAgeCheckBox;

    /**
     * Set once the picker returns a date; together with mClickedAgeCheckBox it decides whether
     * save sends anything.
     */
    private boolean mIsChoiceAge;

    /**
     * Built without zero padding, e.g. 1990, 3, 7 gives "1990-3-7"; this exact string is what
     * updateAge receives.
     */
    private String mBirthdayStr;

    public static void launch(Activity activity) {
        // A null activity is ignored rather than failing.
        if (activity != null) {
            Intent intent = new Intent(activity, EditAgeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_age);

        mAgeLayoutView = (LinearLayout) findViewById(R.id.age_layout);
        mAgeCheckBox = (SwitchButton) findViewById(R.id.age_checkbox);
        mAgeView = (TextView) findViewById(R.id.age);

        initTitleBar();

        setListener();

        Account account = getLoginAccount();
        mOpenAge = account.getOpenAge();
        mAgeTime = account.getBirthday();

        // With no stored birthday, the picker opens on today's date and mBirthdayStr holds today;
        // save still refuses to store that unless a date is actually picked.
        if (mAgeTime == 0) {
            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
        } else {
            mCurrentYear = TimeUtils.getYear(mAgeTime);
            mCurrentMonth = TimeUtils.getMonth(mAgeTime);
            mCurrentDay = TimeUtils.getDay(mAgeTime);
        }
        mBirthdayStr=mCurrentYear+"-"+mCurrentMonth+"-"+mCurrentDay;
    }

    private void setListener() {
        mAgeLayoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                    @Override
                    public void onChoice(ChoiceDayWindow dialog, int year, int month, int day) {
                        mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
                            mBirthdayStr=mCurrentYear+"-"+mCurrentMonth+"-"+mCurrentDay;
                            // SimpleDateFormat accepts the unpadded "1990-3-7" because the
                            // pattern's digit counts are not enforced for delimited numbers; it
                            // parses in the default time zone. If parsing throws, the fields above
                            // are already updated but mAgeTime keeps its old value.
                            mAgeTime = new SimpleDateFormat("yyyy-MM-dd").parse(mBirthdayStr).getTime();
                            refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The picker opens preselected on the current fields, so reopening it shows the
                // last chosen date.
                choiceDayWindow.show(findViewById(R.id.root_layout), mCurrentYear, mCurrentMonth, mCurrentDay);

            }
        });
        mAgeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mClickedAgeCheckBox = true;
                // Checked maps to 1 (public) and unchecked to 2 (hidden), matching the values
                // refreshAccountInfo reads back.
                if (isChecked) {
                    mOpenAge = 1;
                } else {
                    mOpenAge = 2;
                }
                refreshAccountInfo();
            }
        });
    }
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // First render of the switch and age text, after onCreate has loaded the fields.
        refreshAccountInfo();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1406));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
    private void save(){
        // An account with no birthday must pick one before saving; otherwise a toast is shown and
        // the screen stays open.
        if (getLoginAccount().getBirthday() == 0 && !mIsChoiceAge) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_469));
        } else {
            // Nothing changed means no request and the screen just closes; finish below runs right
            // after the request starts, not after it completes.
            if (mIsChoiceAge || mClickedAgeCheckBox) {
                UserController.getInstance().updateAge(getLoginAccount(), mBirthdayStr, mOpenAge, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            // The horoscope is derived from month and day only, and skipped when
                            // either is not positive; its listener is null, so its outcome is not
                            // reported.
                            if (mCurrentMonth > 0 && mCurrentDay > 0) {
                                UserController.getInstance().updateHoroscope(getLoginAccount(),
                                        TimeUtils.getHoroscope(mCurrentMonth, mCurrentDay), null);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getActivity(), error.getDetail());
                        }

                    });
            }
            finish();
        }
    }

    /**
     * Any mOpenAge other than 2, including an unset value, shows the switch as on.
     */
    private void refreshAccountInfo() {
        if (mOpenAge == 2) {
            mAgeCheckBox.setChecked(false);
        } else {
            mAgeCheckBox.setChecked(true);
        }

        int age = TimeUtils.getUserAge(mAgeTime);
        // A non-positive computed age leaves the text empty instead of showing a number.
        if (age <= 0) {
            mAgeView.setText("");
        } else {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        }
    }
}
