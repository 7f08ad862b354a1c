/*
 * Reads the notice setting from the server, then showSwitches sets each switch from the account's
 * stored bit field and only afterwards attaches its listener, so setting the first state sends
 * nothing. Each later toggle builds a new bit field from the account's current value and sends it;
 * on failure the switch is turned back and the error shown.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * The collar notice settings, one switch per bit of the account's hardware notice setting: leaving
 * the fence (bit 0), Bluetooth lost (bit 1), low battery (bit 2) and power saving (bit 3). A change
 * goes to the server at once and is put back when it fails.
 */
public class HardwareSettingActivity extends PetstarActivity {
    /**
     * Position in this array is the bit number, so the order has to follow the bits described
     * above.
     */
    private static final int[] SWITCH_IDS = {R.id.fence_notice_sb, R.id.bluetooth_notice_sb, R.id.power_notice_sb, R.id.power_save_sb};

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.hardware_notice_setting));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        // The account holds the setting only once it has been read: the switches wait for it.
        HardwareController.getInstance().getNotice(getLoginAccount(), new Listener<SettingNoticeBean>() {
            @Override
            public void onComplete(Controller controller) {
                // The switches are set from the account, not from the result given here.
                showSwitches();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void showSwitches() {
        int setting = getLoginAccount().getHardwareNoticeSetting();
        for (int bit = 0; bit < SWITCH_IDS.length; bit++) {
            // Bit 2 gives mask 4; each listener keeps its own mask.
            final int mask = 1 << bit;
            SwitchButton switchButton = (SwitchButton) findViewById(SWITCH_IDS[bit]);
            switchButton.setChecked((setting & mask) != 0);
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The account's value is read again on each change rather than reusing
                    // setting, so earlier changes are kept: with 5 stored, checking bit 1 sends 7
                    // and unchecking bit 0 sends 4.
                    int old = getLoginAccount().getHardwareNoticeSetting();
                    int value = isChecked ? old | mask : old & ~mask;
                    // Nothing is sent when the bit already matches, as when the switch is turned
                    // back after a failure while the account still holds the old value.
                    if (value != old) {
                        HardwareController.getInstance().setNotice(getLoginAccount(), value, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // Turning the switch back fires this listener again; success needs
                                // no handler since the switch already shows the new state.
                                buttonView.setChecked(!isChecked);
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                }
            });
        }
    }
}
