/*
 * onCreate splits the account's notice setting int into bytes with Helper.int2Bytes and sets three
 * switches from bits of it through bindFlag. Any change to one of those three calls saveFlags,
 * which rebuilds the int from all three switches and sends it with UserController. mLastController
 * holds the one save in flight, and onRelease cancels it. The sound and vibration switches skip
 * the server and write a changed copy of the login account back on the device.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

/**
 * Message notices: on or off, quiet at night, with or without the message text, with sound, with
 * vibration. The first three are flags of the account's notice setting, saved on the server (a
 * failed save puts the switch back); sound and vibration stay on this device.
 */
public class MessageNoticeSettingActivity extends PetstarActivity {
    private SwitchButton mNoticeSwitch;
    private SwitchButton mQuietSwitch;
    private SwitchButton mDetailSwitch;
    /**
     * The latest flag save; each new save cancels the one before it.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MessageNoticeSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.notice_setting_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        Account account = getLoginAccount();
        byte[] val = Helper.int2Bytes(account.getNoticeSetting());
        // Bit 5 of val[3] drives the notice switch and bit 0 of val[3] the quiet switch; saveFlags
        // writes the same positions back.
        mNoticeSwitch = bindFlag(R.id.notice_switch, BitUtils.checkBitValue(val[3], 5));
        mQuietSwitch = bindFlag(R.id.quiet_switch, BitUtils.checkBitValue(val[3], 0));
        // The stored bit means "hide the text", the switch shows it.
        mDetailSwitch = bindFlag(R.id.detail_switch, account.isShowNoticeDetail());
        SwitchButton sound = (SwitchButton) findViewById(R.id.sound_switch);
        // Set before the listener is attached, so opening the screen writes nothing.
        sound.setChecked(account.isShowNoticeHasSound(), false);
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new copy of the login account is changed and written back with
                // updateToLoginAccount; there is no server call and so nothing to roll back.
                Account login = AccountManager.getInstance().getLoginAccountNewInstance();
                login.setShowNoticeHasSound(isChecked);
                login.updateToLoginAccount();
            }
        });
        SwitchButton vibrate = (SwitchButton) findViewById(R.id.vibrate_switch);
        vibrate.setChecked(account.isShowNoticeHasVibrate(), false);
        vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Account login = AccountManager.getInstance().getLoginAccountNewInstance();
                login.setShowNoticeHasVibrate(isChecked);
                login.updateToLoginAccount();
            }
        });
    }

    private SwitchButton bindFlag(int id, boolean checked) {
        SwitchButton button = (SwitchButton) findViewById(id);
        // The start value is set before the listener, so only the user's changes reach saveFlags.
        button.setChecked(checked, false);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveFlags();
            }
        });
        return button;
    }

    private void saveFlags() {
        // Kept so a failed save can put all three switches back to their values from before it.
        final int old = getLoginAccount().getNoticeSetting();
        // Starting from the stored int keeps every bit these switches do not own.
        byte[] val = Helper.int2Bytes(old);
        val[3] = BitUtils.setBitValue(val[3], 5, (byte) (mNoticeSwitch.isChecked() ? 1 : 0));
        val[3] = BitUtils.setBitValue(val[3], 0, (byte) (mQuietSwitch.isChecked() ? 1 : 0));
        // Inverted: the detail switch on writes 0 to bit 0 of val[2], and off writes 1.
        val[2] = BitUtils.setBitValue(val[2], 0, (byte) (mDetailSwitch.isChecked() ? 0 : 1));
        // Quick toggles cancel the earlier save, so the last one sent carries the state of all
        // three switches at that moment.
        cancelController(mLastController);
        mLastController = UserController.getInstance().updateNoticeSetting(getLoginAccount(), Helper.bytes2Int(val), new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                // All three switches go back to the old value, not only the one just changed; the
                // detail bit is inverted again on the way back.
                byte[] back = Helper.int2Bytes(old);
                mNoticeSwitch.setChecked(BitUtils.checkBitValue(back[3], 5), false);
                mQuietSwitch.setChecked(BitUtils.checkBitValue(back[3], 0), false);
                mDetailSwitch.setChecked(!BitUtils.checkBitValue(back[2], 0), false);
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Drops a pending save when the screen is released.
        cancelController(mLastController);
    }
}
