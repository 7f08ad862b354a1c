/*
 * Shows and edits the bowl settings: an abnormal-warning switch, a connect switch and a gram/pound
 * unit choice drawn as two radio images. After creation the screen loads the setting, and each
 * cached or network result is applied by refreshSettingUI, which also reveals the about and buy
 * rows when their URLs are present. Every change the user makes packs all three choices into one
 * integer in commitSetting and sends it at once. The unit choice lives only in mCheckUnitGram, and
 * refreshUnitCheckBox redraws both radios from it.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class BowlSettingActivity extends PetstarActivity {

    private TextView mUnitGramTextView;
    private TextView mUnitPoundTextView;
    private ImageView mUnitGramView;
    private ImageView mUnitPoundView;
    private SwitchButton mConnectCheckbox;
    private SwitchButton mAbnormalCheckbox;
    /**
     * True means grams and false means pounds. Grams is the default shown until the loaded setting
     * arrives.
     */
    private boolean mCheckUnitGram = true;
    private View mBoughtBowlLayout;
    private View mAboutBowlLayout;

    /**
     * The context must not be null, since it is used without a check.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, BowlSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bowl_setting);
        initTitleBar();
        initView();
    }

    private void initView() {
        mAbnormalCheckbox = ((SwitchButton) findViewById(R.id.abnormal_checkbox));
        mConnectCheckbox = ((SwitchButton) findViewById(R.id.connect_checkbox));

        mUnitGramView = ((ImageView) findViewById(R.id.unit_gram_checkBox));
        mUnitPoundView = ((ImageView) findViewById(R.id.unit_pound_checkbox));

        mUnitGramTextView = ((TextView) findViewById(R.id.unit_gram_label));
        mUnitPoundTextView = ((TextView) findViewById(R.id.unit_pound_label));

        mBoughtBowlLayout = findViewById(R.id.bought_bowl_layout);
        mAboutBowlLayout = findViewById(R.id.about_bowl_layout);

        // Draws the radios from the default before any setting has loaded.
        refreshUnitCheckBox();

        // The label and the image of each unit share one listener. A click sets the flag, redraws
        // both radios and sends the full setting immediately.
        OnClickListener checkUnitGramListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mCheckUnitGram = true;
                refreshUnitCheckBox();
                commitSetting();
            }
        };
        OnClickListener checkUnitPoundListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mCheckUnitGram = false;
                refreshUnitCheckBox();
                commitSetting();
            }
        };

        mUnitGramTextView.setOnClickListener(checkUnitGramListener);
        mUnitGramView.setOnClickListener(checkUnitGramListener);

        mUnitPoundTextView.setOnClickListener(checkUnitPoundListener);
        mUnitPoundView.setOnClickListener(checkUnitPoundListener);

        // Each switch change sends the whole three-bit value, not just the bit that changed.
        mAbnormalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                commitSetting();
            }
        });
        mConnectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                commitSetting();
            }
        });
    }

    private void refreshUnitCheckBox() {
        // The two images are always opposite, so exactly one unit appears checked.
        mUnitGramView.setImageResource(mCheckUnitGram ? R.drawable.radio_check : R.drawable.radio_un_check);
        mUnitPoundView.setImageResource(mCheckUnitGram ? R.drawable.radio_un_check : R.drawable.radio_check);
    }

    private void initTitleBar() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.titleBar);
        mTitle.setLeftViewIsBack();
        mTitle.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                BowlSettingActivity.this.finish();
            }
        });
        mTitle.setTitleView(getString(R.string.pet_text_588));
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        loadData();
    }

    /**
     * Both the cached result and the network result are applied to the UI, so the cached values
     * show first and are then overwritten.
     */
    public void loadData() {
        BowlController.getInstance().getSetting(getLoginAccount(), new Listener<BowlSettingBean>(){

            @Override
            public void onCacheComplete(Controller controller, BowlSettingBean result) {
                super.onCacheComplete(controller, result);
                refreshSettingUI(result);
            }

            @Override
            public void onNext(Controller controller, BowlSettingBean result) {
                super.onNext(controller, result);
                refreshSettingUI(result);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // Load errors are only toasted, and the controls keep whatever they last showed.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    // Settings are sent as a 3-bit value: abnormal warning, weight unit, connect; a 0 bit means enabled
    private void commitSetting() {
        boolean isAbnormal = mAbnormalCheckbox.isChecked();
        boolean isPram = mCheckUnitGram;
        boolean isConnect = mConnectCheckbox.isChecked();
        // The abnormal bit is the highest and the connect bit the lowest. For example, abnormal
        // on, grams and connect on give "000", which is 0; abnormal off, pounds and connect on
        // give "110", which is 6.
        String settingStr = ((!isAbnormal ? 1 : 0) + "") + "" + ((!isPram ? 1 : 0) + "") + "" + ((isConnect ? 0 : 1) + "");
        // Parsing the three-character string in base 2 gives a value from 0 to 7.
        int value = Integer.valueOf(settingStr, 2);
        // The empty listener means the outcome of saving is neither shown nor retried.
        BowlController.getInstance().setSetting(getLoginAccount(), value, new Listener<>());
    }

    private void refreshSettingUI(BowlSettingBean bean) {
        // toBinaryString drops leading zeros, so the string is padded to three characters. For
        // example, 1 becomes "001", which means abnormal on, grams and connect off. Longer values
        // are not cut, and only their first three characters are read, so 8 gives "1000" and is
        // read as "100".
        String binaryString = Integer.toBinaryString(bean.value);
        StringBuilder sb = new StringBuilder();
        for (int i = binaryString.length(); i < 3; ++i) {
            sb.append("0");
        }

        binaryString = sb.append(binaryString).toString();
        boolean isAbnormal = binaryString.charAt(0) == '0' ? true : false;
        boolean isPram = (binaryString.length() > 1 && binaryString.charAt(1) != '0') ? false : true;
        boolean isConnect =  (binaryString.length() > 2 && binaryString.charAt(2) != '0') ? false : true;

        // The switches are set from the decoded bits; mCheckUnitGram is updated and the radios
        // redrawn right after.
        mAbnormalCheckbox.setChecked(isAbnormal, false);
        mConnectCheckbox.setChecked(isConnect, false);
        mCheckUnitGram = isPram;
        refreshUnitCheckBox();

        // A row is only made visible here. A later result with an empty URL leaves the row as it
        // was, and the click opens the URL captured from this bean.
        if (!TextUtils.isEmpty(bean.aboutUrl)) {
            mAboutBowlLayout.setVisibility(View.VISIBLE);
            mAboutBowlLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    PublicWebViewActivity.launch(getActivity(), bean.aboutUrl, PetStringUtil.getString(R.string.pet_text_2010));
                }
            });
        }

        if (!TextUtils.isEmpty(bean.buyUrl)) {
            mBoughtBowlLayout.setVisibility(View.VISIBLE);
            mBoughtBowlLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    PublicWebViewActivity.launch(getActivity(), bean.buyUrl, PetStringUtil.getString(R.string.pet_text_2009));
                }
            });
        }
    }
}
