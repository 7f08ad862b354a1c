/*
 * Lets the user pick how video messages play: on Wi‑Fi only, automatically, or never
 * automatically. onCreate reads the login account's stored value, turns it into a check-box index
 * and passes the three boxes to CheckBoxUtils.makeCheckBoxGroup. Tapping a row only ever checks
 * its box, and logs a statistics event when that is a change. Nothing is stored while the screen
 * is open: finish, reached from the back key or the title bar's back view, writes the checked
 * choice back to the account.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnClickListener;

public class VideoPlayMessageSettingActivity extends PetstarActivity {
    private CheckBox mWifiPlayCheckBox;
    private CheckBox mAutoPlayCheckBox;
    private CheckBox mNotAutoPlayCheckBox;
    private View mWifiPlayView;
    private View mAutoPlayView;
    private View mNotAutoPlayView;
    private TitleBar mTitleBar;

    /**
     * Does nothing when activity is null, so callers need no check of their own.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoPlayMessageSettingActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_message_setting);

        mWifiPlayView = findViewById(R.id.wifi_play_layout);
        mAutoPlayView = findViewById(R.id.auto_play_layout);
        mNotAutoPlayView = findViewById(R.id.not_auto_play_layout);

        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);

        // Row listeners only check and never uncheck; a tap on a row whose box is already checked
        // changes nothing and logs no event, so each event marks a real change of choice.
        mWifiPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_WIFI));
                }
            }
        });
        mAutoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_AUTO));
                }
            }
        });
        mNotAutoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_FORBID));
                }
            }
        });
        // Setting values: -1 = play on wifi only, 1 = auto play, 0 = never auto play
        int checkBoxSelect = 0;
        // Maps the stored value to an index into the array below: 0 gives 2 (never auto play), 1
        // gives 1 (auto play), and any other value, -1 or an unexpected number alike, falls
        // through to 0 (Wi‑Fi only).
        if (getLoginAccount().getVideoMessagePlaySetting() == 0) {
            checkBoxSelect = 2;
        }else if(getLoginAccount().getVideoMessagePlaySetting() == 1){
            checkBoxSelect = 1;
        }
        // The array order must match both the index chosen above and the order in which finish
        // tests the boxes.
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{
                mWifiPlayCheckBox,
                mAutoPlayCheckBox,
                mNotAutoPlayCheckBox,
        },  checkBoxSelect);

        initTitleBar();
        // Logged once each time the screen is created, apart from the per-choice events logged by
        // the row listeners.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and routed through finish, so the choice is stored on this path just as
        // on the title bar's back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        // The choice is stored after super.finish(), which does not tear the views down at once,
        // so the boxes can still be read. Boxes are tested in Wi‑Fi, auto, never order and the
        // first checked one wins; if none is checked the stored setting stays as it was.
        super.finish();
        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The codes -1, 1 and 0 are the inverse of the mapping in onCreate, so a stored -1
            // brings back the Wi‑Fi box as index 0 next time.
            account.setVideoMessagePlaySetting(-1);
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1348));
        mTitleBar.setRightViewIsGone();
        // The title bar's back view also goes through finish, so it stores the choice the same way
        // as the back key.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
