/*
 * Shows a small settings sub-screen with two rows: one opens the video playback message settings
 * and the other opens the chat background chooser. launch starts the screen, and onCreate sets up
 * the title bar before looking up and wiring the rows.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundCommActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class SettingCommActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private View mVideoPlayLayout;
    private View mChatBgLayout;

    /**
     * Starts the screen from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
        	activity.startActivity(new Intent(activity, SettingCommActivity.class));
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_comm);
		initTitleBar();

        // Views are looked up after setContentView because findViewById needs the inflated layout.
        mChatBgLayout = findViewById(R.id.layout_chat_bg);
        mVideoPlayLayout = findViewById(R.id.layout_video_play);

		mVideoPlayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				VideoPlayMessageSettingActivity.launch(getActivity());
			}
		});
		mChatBgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				ChoiceChatBackgroundCommActivity.launch(getActivity());
			}
		});
	}

	/**
	 * onResume only calls through to the parent and adds no behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();

    }

    /**
     * Back arrow finishes the screen, the title comes from resources and the right view is hidden.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_598));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

}
