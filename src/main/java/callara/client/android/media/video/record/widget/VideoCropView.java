/*
 * A layout with a scrollable strip of preview frames under a CropView selection window. It turns
 * scroll position and handle positions into start and end times in seconds, shows them in three
 * labels and passes crop events on. The window spans mCropFrameDuration seconds, at most 60.
 * loadData must run before any offset is read. onCrop and onCropUp call the outer listener without
 * a null check, so it must be set before the user drags the handles.
 */
package callara.client.android.media.video.record.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.media.video.crop.widget.CropView;
import callara.client.android.media.video.crop.widget.VideoPriViewList;
import callara.client.android.utils.TimeUtils;

import yourpet.client.android.R;

public class VideoCropView extends RelativeLayout implements CropView.OnCropListener {
    /**
     * Minimum window length in seconds; loadData turns it into a fraction of the window, so for a
     * 60 s window it is 3/60 = 0.05.
     */
    public final static int MIN_SPACE = 3; //裁剪的最小窗口大小

    private CropView mCropView;
    private VideoPriViewList mPreviewList;
    private TextView mLeftText;
    private TextView mMidText;
    private TextView mRightText;
    private CropView.OnCropListener mOnCropListener;
    private int mCropFrameDuration;
    private int mVideoDuration;

    public VideoCropView(Context context) {
        super(context);
    }

    public VideoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scroll offset cancels out, so this is the selected length in seconds: from 45 to 75 it
     * gives 30.
     */
    public float calculateDuration() {
        return getRightOffset() - getLeftOffset();
    }

    /**
     * The selected length in seconds is passed to the window animation.
     */
    public void startCropAnim(CropView.OnCropVideoPlayListener listener) {
        mCropView.startCropAnim(listener, calculateDuration());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCropView = (CropView) findViewById(R.id.crop_view);
        mCropView.setOnCropListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content_view);
        mPreviewList = new VideoPriViewList(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll coming to rest is treated as a release of the selection, but only while
                // a listener is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mOnCropListener != null) {
                        onCropUp();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only horizontal movement refreshes the labels and notifies the listener.
                if (dx != 0) {
                    onCrop();
                }
            }
        });

        mLeftText = (TextView) findViewById(R.id.left);
        mMidText = (TextView) findViewById(R.id.middle);
        mRightText = (TextView) findViewById(R.id.right);
    }

    public void setOnCropListener(CropView.OnCropListener onCropListener) {
        mOnCropListener = onCropListener;
    }

    //视频选定的开始位置
    public float getLeftOffset() {
        // If the strip is scrolled by 30 s and CropView reports 0.25 for a 60 s window, this gives
        // 30 + 15 = 45 seconds.
        return getPreviewListOffset() + mCropView.getLeftOffset() * mCropFrameDuration;
    }

    //视频选定的结束位置
    public float getRightOffset() {
        return getPreviewListOffset() + mCropView.getRightOffset() * mCropFrameDuration;
    }

    //当前预览列表的偏移量,将预览纸条偏移量转换成按时间顺序排列的数值
    private float getPreviewListOffset() {
        // Converts pixels to seconds: a scroll of one window width equals mCropFrameDuration
        // seconds, fractions included.
        return mPreviewList.getScrollOffset() * (float) mCropFrameDuration / mCropView.getCropFrameWidth();
    }

    public void loadData(String path, int duration) {
        // Integer division gives whole seconds: 95500 ms becomes 95, so the window is 60 s. A
        // video under 60 s gets a window covering all of it. Under one second this gives 0, and
        // the float division below then yields infinity.
        mVideoDuration = duration / 1000;
        mCropFrameDuration = Math.min(60, mVideoDuration);
        mCropView.setMinSpacePercent(MIN_SPACE / (float)mCropFrameDuration);

        // The labels start at 0 and the window length, to match a strip that has not been
        // scrolled.
        mLeftText.setText(TimeUtils.getVideoTimeString(0L));
        mMidText.setText(Math.min(60, mVideoDuration) + "s");
        mRightText.setText(TimeUtils.getVideoTimeString(Math.min(60, mVideoDuration) * 1000));
        // The cast needs the view's context to be a BaseActivity, or it throws ClassCastException.
        BaseActivity activity = (BaseActivity) getContext();
        mPreviewList.loadData(activity, path, mVideoDuration);
    }

    public void pauseAnim() {
        mCropView.pauseAnim();
    }

    public void stopAnim() {
        mCropView.stopAnim();
    }

    public void release() {
        mPreviewList.release();
    }

    @Override
    public void onCrop() {
        float left = getLeftOffset();
        float right = getRightOffset();
        // The middle label is rounded, but the edge times are truncated to milliseconds: 12.4 to
        // 40.7 s shows "28s", 12400 ms and 40700 ms.
        String s = String.valueOf(Math.round(right - left)) + "s";
        mLeftText.setText(TimeUtils.getVideoTimeString((long) (left * 1000)));
        mMidText.setText(s);
        mRightText.setText(TimeUtils.getVideoTimeString((long)(right * 1000)));
        // This is reached both from the CropView and from strip scrolling, and it calls the
        // listener without a null check.
        mOnCropListener.onCrop();
    }

    @Override
    public void onCropUp() {
        // This is reached from the CropView, with no null check, and from an idle scroll, which
        // checks first.
        mOnCropListener.onCropUp();
    }
}
