/*
 * Shows a share passed as a serializable extra in a full-screen window with no title. For a video
 * share, it fills the content layout with a PlayVideoView and starts playback. A tap anywhere on
 * the root view closes the screen, and onResume restarts a video that is not playing.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PlayVideoView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

public class VideoSharePreviewActivity extends PetstarActivity {
    
    private PlayVideoView mVideoShareView;
    
    private ShareBean mShareBean;
    
    private ViewGroup mContentViewLayout;
    
    private View mRootView;
    
    public static void launch(Activity activity, ShareBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VideoSharePreviewActivity.class).putExtra("share", share));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareBean = (ShareBean) getIntent().getSerializableExtra("share");
        // Without a share, the screen closes before any window setup or layout.
        if (mShareBean == null) {
            finish();
            return;
        }
        // Android requires requestWindowFeature to be called before setContentView, so these two
        // calls must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_share_preview);
        mContentViewLayout = (ViewGroup) findViewById(R.id.content_layout);
        // type 3: video share
        if (mShareBean.type == ShareBean.TYPE_VIDEO) {
            // Shares of any other type leave the layout empty and mVideoShareView null, which
            // onResume checks.
            mVideoShareView = new PlayVideoView(getContext());
            mContentViewLayout.addView(mVideoShareView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            mVideoShareView.setVideoURI(UriUtils.parseUri(mShareBean.url), true, 1f);
            mVideoShareView.start();
        }
        mRootView = findViewById(R.id.root);
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and the isPlaying check stops that first pass
        // from starting playback a second time.
        if (mVideoShareView != null && !mVideoShareView.isPlaying()){
            mVideoShareView.start();
        }
    }
    
}
