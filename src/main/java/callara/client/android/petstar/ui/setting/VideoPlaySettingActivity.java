/*
 * Lets the user pick how shared videos play: on Wi‑Fi only, automatically, or never automatically.
 * It works like the video message screen but reads and writes the account's share play setting,
 * logs no statistics, and uses the library OnClickListener with onClickNotFast for its rows.
 * onCreate maps the stored value to a box index for CheckBoxUtils.makeCheckBoxGroup; finish, from
 * the back key or the title bar, writes the checked choice back.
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
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnClickListener;

public class VideoPlaySettingActivity extends PetstarActivity {
    private CheckBox mWifiPlayCheckBox;
    private CheckBox mAutoPlayCheckBox;
    private CheckBox mNotAutoPlayCheckBox;
    private View mWifiPlayView;
    private View mAutoPlayView;
    private View mNotAutoPlayView;
    private TitleBar mTitleBar;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoPlaySettingActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video_play);

        mWifiPlayView = findViewById(R.id.wifi_play_layout);
        mAutoPlayView = findViewById(R.id.auto_play_layout);
        mNotAutoPlayView = findViewById(R.id.not_auto_play_layout);

        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);

        // A tap only ever checks the row's box; tapping an already checked row leaves everything
        // as is.
        mWifiPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                }
            }
        });
        mAutoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        mNotAutoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        // Setting values: -1 = play on wifi only, 1 = auto play, 0 = never auto play
        int checkBoxSelect = 0;
        // Stored 0 gives index 2 (never auto play), 1 gives index 1 (auto play), and any other
        // value, including -1, stays at index 0 (Wi‑Fi only).
        if (getLoginAccount().getVideoSharePlaySetting() == 0) {
            checkBoxSelect = 2;
        }else if(getLoginAccount().getVideoSharePlaySetting() == 1){
            checkBoxSelect = 1;
        }
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{
                mWifiPlayCheckBox,
                mAutoPlayCheckBox,
                mNotAutoPlayCheckBox,
        },  checkBoxSelect);

        initTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and sent through finish so the choice is stored before leaving.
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
        // Stored after super.finish(), while the boxes can still be read; the first checked box in
        // Wi‑Fi, auto, never order decides, and with none checked the setting is left unchanged.
        super.finish();
        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // -1, 1 and 0 mirror the mapping in onCreate, so reopening the screen checks the same
            // box again.
            account.setVideoSharePlaySetting(-1);
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_784));
        mTitleBar.setRightViewIsGone();
        // Closing from the title bar goes through finish as well, so the choice is stored the same
        // way as on the back key.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
