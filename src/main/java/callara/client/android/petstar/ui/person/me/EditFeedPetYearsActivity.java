/*
 * Shows the logged-in account's age, worked out from its stored birthday, and lets the user pick a
 * new birthday in a day-picker window. onCreate reads the birthday in milliseconds and splits it
 * into year, month and day fields. Tapping the age row opens ChoiceDayWindow with those fields
 * preselected. Its callback stores the chosen parts, parses them back into milliseconds and
 * redraws the age label. refreshAccountInfo reads only mAgeTime, so that field must be updated
 * before each redraw. Both title-bar buttons close the screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 年龄
 *
 */
public class EditFeedPetYearsActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private LinearLayout mAgeLayoutView;
    private TextView mAgeView;

    private String mBirthdayStr;
    /**
     * Birthday as epoch milliseconds, and the only value refreshAccountInfo uses to work out the
     * displayed age.
     */
    private long mAgeTime;
    private boolean mIsChoiceAge;
    private boolean mClickedAgeCheckBox;

    /**
     * Date parts of the current birthday, used to preselect the picker and overwritten by each
     * picker choice.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private int mOpenAge;

    /**
     * A null caller is ignored, so nothing starts and no error is raised.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditFeedPetYearsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feed_pet_years);
        mAgeLayoutView = (LinearLayout)findViewById(R.id.age_layout);
        mAgeView = (TextView) findViewById(R.id.age);
        initTitleBar();
        setListener();
        Account account = getLoginAccount();
        mOpenAge = account.getOpenAge();
        // The stored milliseconds are split with TimeUtils, and the parts are joined with hyphens
        // and no zero padding: 2019, 3 and 7 give "2019-3-7".
        mAgeTime = account.getBirthday();
        mCurrentYear = TimeUtils.getYear(mAgeTime);
        mCurrentMonth = TimeUtils.getMonth(mAgeTime);
        mCurrentDay = TimeUtils.getDay(mAgeTime);
        mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
    }

    private void setListener() {
        mAgeLayoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(final View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        // The fields are assigned before parsing, so if parsing fails they hold
                        // the new choice while mAgeTime and the label keep the old one.
                        mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
                            mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                            // The pattern reads the middle part as a 1-based month, and
                            // SimpleDateFormat's default lenient parsing accepts unpadded parts,
                            // so "2019-3-7" becomes midnight of 7 March 2019 in the device time
                            // zone.
                            mAgeTime = new SimpleDateFormat("yyyy-MM-dd").parse(mBirthdayStr).getTime();
                            // Called only after mAgeTime has been reassigned, so the label
                            // reflects the date just picked.
                            refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                });
                // Anchored on the title bar and seeded with the current fields, so reopening the
                // picker starts at the last chosen date.
                choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The label is first filled here, after onCreate has loaded mAgeTime from the account.
        refreshAccountInfo();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_874));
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

    private void save() {
        finish();
    }

    private void refreshAccountInfo() {
        // TimeUtils turns the milliseconds into whole years; any result of zero or less leaves the
        // label empty instead of showing a number.
        int age = TimeUtils.getUserAge(mAgeTime);
        if (age <= 0) {
            mAgeView.setText("");
        } else {
            // The age is inserted into the localized format string.
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        }
    }
}
