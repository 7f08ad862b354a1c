/*
 * Combined sync panel that shows the progress ring, a percentage label and a message line, and
 * slides in and out vertically. The child views are looked up in onFinishInflate, so the setters
 * only work on an instance inflated from a layout that contains those ids. show and hide animate
 * translationY by the combined title bar and status bar height, positive to show and negative to
 * hide.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;

/**
 * 数据同步组合控件
 */

public class BowlDataSyncView extends RelativeLayout{

    private BowlDataSyncProgressView mProgressView;
    private TextView mProgressText;
    private TextView mMessage;

    public BowlDataSyncView(Context context) {
        super(context);
    }

    public BowlDataSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    public void setProgress(int progress, boolean anim) {
        // The label shows the raw value with a percent sign, for example 45 becomes "45%". The
        // ring gets the same number.
        String progressText = String.valueOf(progress)+"%";
        mProgressText.setText(progressText);
        mProgressView.setProgress(progress, anim);
    }

    public void setMessage(final String message) {
        mMessage.setText(message);
    }

    public void show() {
        // The panel slides to an offset equal to the title bar plus status bar height. hide moves
        // it the same distance upward.
        ObjectAnimator.ofFloat(this, "translationY", TitleBar.getTitleBarAndStatusBarHeight(getContext()))
                .start();
    }

    public void show(final String message) {
        // Before sliding in, the ring and label are reset to 0 without animation, so no earlier
        // progress shows while the panel appears.
        setProgress(0, false);
        show();
        setMessage(message);
    }

    public void hide() {
        ObjectAnimator.ofFloat(this, "translationY", -TitleBar.getTitleBarAndStatusBarHeight(getContext()))
                .start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout. Otherwise the fields stay null and every
        // setter fails.
        mProgressView = (BowlDataSyncProgressView) findViewById(R.id.progress_view);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mMessage = (TextView) findViewById(R.id.message);
    }

    public void release() {
        mProgressView.release();
    }
}
