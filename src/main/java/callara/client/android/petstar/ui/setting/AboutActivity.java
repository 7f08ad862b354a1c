/*
 * Shows the about screen: a title bar with a back action, a fixed version label, and rows that
 * open the user agreement or website in a web view, replay the guide, dial a support number or
 * compose an email. The dial and email actions check that some app can handle the intent and show
 * a toast when none can. Dialing also first checks that the device has telephony.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;

public class AboutActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RoundLetterView mBreedTextView;

    private static final String PHONE_NUM = "02000000000";
    private static final String EMAIL = "support@mail.example";

    /**
     * A null activity makes this a no-op.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        // The left view acts as back and finishes the activity, and the right view is hidden.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_42));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();

        mBreedTextView = (RoundLetterView)findViewById(R.id.type);
        // The version label is fixed text set here, not read from the installed package.
        mBreedTextView.setTitleText("V 3.1.0");

        getUIModule().setViewInertOnClickListener(R.id.agreement, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.USER_PROTOCOL_URL, PetStringUtil.getString(R.string.pet_text_1327));
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.welcome, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                GuideActivity.launch(getActivity());
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.phone, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Devices without telephony get a toast before any dial intent is built.
                if (!Helper.isTelephonyEnabled(getContext())){
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_1551));
                    return;
                }

                Intent intent = IntentUtils.dialPhone(PHONE_NUM);
                // startActivity would throw ActivityNotFoundException when no app can dial, so the
                // availability check comes first.
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.pet_text_1054));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.email, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The email intent has only the recipient; subject and body are empty.
                Intent intent = IntentUtils.sendEmail(EMAIL, "", "");
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    // The chooser lets the user pick which email app to use.
                    startActivity(Intent.createChooser(intent, PetStringUtil.getString(R.string.pet_text_1049)));
                } else {
                    ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.pet_text_1196));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.website, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.ABOUT_WEB, PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
    }

}
