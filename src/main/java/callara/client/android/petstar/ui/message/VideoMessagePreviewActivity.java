/*
 * Plays one video message on its own screen. launch sends the VideoMessage as a serializable
 * "video" extra, and onCreate reads it back and closes at once if it is missing. Otherwise it
 * binds the message to the video view and closes when the root view is tapped.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.entity.VideoMessage;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.MessageVideoView;
import callara.client.android.uilibrary.utils.OnClickListener;

public class VideoMessagePreviewActivity extends PetstarActivity {
    private VideoMessage mVideoMessage;
    private View mRootView;
    private MessageVideoView mMessageVideoView;
    
    public static void launch(Activity activity, VideoMessage video) {
        if (activity != null) {
            // The "video" key must match the one read in onCreate.
            activity.startActivity(new Intent(activity, VideoMessagePreviewActivity.class).putExtra("video", video));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoMessage = (VideoMessage) getIntent().getSerializableExtra("video");
        // Ending here, before setContentView, means no views are built when the extra is absent.
        if (mVideoMessage == null) {
            finish();
        } else {
            setContentView(R.layout.activity_video_message_preview);

            mMessageVideoView = (MessageVideoView) findViewById(R.id.videoview);
            mMessageVideoView.setupVideoMessageBean(mVideoMessage, 1.0f, false);

            mRootView = findViewById(R.id.root);
            // A tap anywhere on the root layout closes the preview.
            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    finish();
                }
            });
        }
    }
}
