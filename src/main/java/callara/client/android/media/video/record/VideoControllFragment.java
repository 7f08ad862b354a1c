/*
 * Shows the video recording controls and reports what the user does to one listener set with
 * setVideoControllFragmentListener. The actions are delete, done, open picker, switch duration and
 * press-and-hold record. The host calls the show and hide methods to change button visibility,
 * icons and the elapsed-time label. The views are looked up in onViewCreated, so those methods
 * work only after the view exists. Every callback checks the listener for null first, so user
 * actions are dropped while no listener is set.
 */
package callara.client.android.media.video.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.media.video.record.widget.VideoDurationSwapView;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.utils.OnClickListener;

import yourpet.client.android.R;

public class VideoControllFragment extends PetstarFragment {
    private ImageView mDeleteImageView;
    private ImageView mRecordImageView;
    private ImageView mDoneImageView;
    private ImageView mSelectImageView;
    private TextView mRecordTimeView;
    private VideoDurationSwapView mSwapView;
    private View mCropLayout;

    private VideoControllFragmentListener mVideoControllFragmentListener;

    /**
     * One handler is shared by the done, select and record views and branches on the view id; the
     * record id matches neither branch, so a click there forwards nothing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.done) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickRecordDone();
                }
            } else if (v.getId() == R.id.select) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickPicker();
                }
            }
        }
    };

    /**
     * Takes no arguments and sets nothing up, so the listener must be attached separately.
     */
    public static VideoControllFragment newInstance() {
        return new VideoControllFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDeleteImageView = (ImageView) view.findViewById(R.id.delete);
        mRecordImageView = (ImageView) view.findViewById(R.id.record);
        mDoneImageView = (ImageView) view.findViewById(R.id.done);
        mSelectImageView = (ImageView) view.findViewById(R.id.select);
        mCropLayout = view.findViewById(R.id.select_layout);
        mRecordTimeView = (TextView) view.findViewById(R.id.record_time_view);

        mSwapView = (VideoDurationSwapView) view.findViewById(R.id.swap_view);
        // The flag from the swap view is passed on to the listener unchanged.
        mSwapView.setSwapListener(new VideoDurationSwapView.OnSwapListener() {
            @Override
            public void onSwapDuration(int flag) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onSwap(flag);
                }
            }
        });


        mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickDelete();
                }
            }
        });
        mRecordImageView.setOnClickListener(mOnClickListener);
        mDoneImageView.setOnClickListener(mOnClickListener);
        // The touch listener, not a click, drives recording on this button.
        mRecordImageView.setOnTouchListener(mOnTouchListener);
        mSelectImageView.setOnClickListener(mOnClickListener);
    }

    /**
     * Press-and-hold recording: a finger down starts recording and lifting it pauses. Returning
     * true consumes every event, so this view keeps getting the gesture through to its final UP or
     * CANCEL.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onRecording();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP so recording still pauses when the gesture ends
                // without a normal release.
                case MotionEvent.ACTION_CANCEL:
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onPauseRecord();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Callbacks read this field when each event happens, so it can be set before or after the view
     * is created; passing null stops forwarding.
     */
    public void setVideoControllFragmentListener(VideoControllFragmentListener videoControllFragmentListener) {
        mVideoControllFragmentListener = videoControllFragmentListener;
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE used by hideDoneButton.
     */
    public void hideDeleteButton() {
        mDeleteImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The flag only picks which icon to show; the button is made visible either way.
     */
    public void showDeleteButton(boolean isDone) {
        if (isDone) {
            mDeleteImageView.setImageResource(R.drawable.icon_record_delete_done);
        } else {
            mDeleteImageView.setImageResource(R.drawable.icon_record_delete);
        }
        mDeleteImageView.setVisibility(View.VISIBLE);
    }

    public void hideDoneButton() {
        mDoneImageView.setVisibility(View.GONE);
    }

    public void showOptionLayout() {
        mCropLayout.setVisibility(View.VISIBLE);
        mSwapView.setVisibility(View.VISIBLE);
    }

    /**
     * The flag reaches the swap view only while showOptionLayout has made it visible.
     */
    public void swapDuration(int flag) {
        if (mSwapView.getVisibility() == View.VISIBLE) {
            mSwapView.swap(flag);
        }
    }

    /**
     * This reads the done button's current visibility, so hideDoneButton has to run first if the
     * crop area's space should be kept.
     */
    public void hideOptionLayout() {
        if (mDoneImageView.getVisibility() == View.GONE) {
            //隐藏了完成按钮,空间留出来
            mCropLayout.setVisibility(View.INVISIBLE);
        } else {
            mCropLayout.setVisibility(View.GONE);
        }
        mSwapView.setVisibility(View.GONE);
    }

    /**
     * Converts milliseconds to fractional seconds for the format string; 2500 becomes 2.5f. A
     * value of 0 hides the label, but its text is still updated.
     */
    public void showProgressText(int timeMillis) {
        if (timeMillis == 0) {
            mRecordTimeView.setVisibility(View.GONE);
        } else if (mRecordTimeView.getVisibility() != View.VISIBLE) {
            mRecordTimeView.setVisibility(View.VISIBLE);
        }
        mRecordTimeView.setText(String.format(getString(R.string.video_record_second), (float) timeMillis / 1000));
    }

    public void hideProgressText() {
        mRecordTimeView.setVisibility(View.GONE);
    }

    /**
     * The flag only picks which icon to show; the button is made visible either way.
     */
    public void showDoneButton(boolean needConfirm) {
        if (needConfirm) {
            mDoneImageView.setImageResource(R.drawable.icon_record_done_done);
        } else {
            mDoneImageView.setImageResource(R.drawable.icon_record_done);
        }
        mDoneImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Every callback comes from a user action on this fragment's views; onSwap gets the swap
     * view's flag unchanged.
     */
    public interface VideoControllFragmentListener {
        void onClickDelete();
        void onClickRecordDone();
        void onRecording();
        void onPauseRecord();
        void onClickPicker();
        void onSwap(int flag);
    }
}
