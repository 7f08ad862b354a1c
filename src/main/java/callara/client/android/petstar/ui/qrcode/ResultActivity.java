/*
 * Shows a scan result passed in the "result" extra on a screen with a fixed title, and the back
 * button closes it. A null or empty result leaves the text view with whatever the layout gives it.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class ResultActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private ImageView mResultImage;
    private TextView mResultText;

    /**
     * Does nothing when activity is null; result may be null, which onCreate leaves undisplayed.
     */
    public static void launch(Activity activity, String result) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ResultActivity.class).putExtra("result", result));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        initTitleBar();

        mResultImage = (ImageView) findViewById(R.id.result_image);
        mResultText = (TextView) findViewById(R.id.result_text);

        String result = getIntent().getStringExtra("result");

        // TextUtils.isEmpty covers both null and "", so only a non-empty result replaces the
        // layout's text.
        if(!TextUtils.isEmpty(result)) {
            mResultText.setText(result);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_398));

        // Back simply finishes the screen; no result is returned to the caller.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

}
