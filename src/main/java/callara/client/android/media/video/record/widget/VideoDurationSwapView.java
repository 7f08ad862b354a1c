/*
 * Toggles between a short and a long recording duration by sliding a shared layout sideways and
 * recoloring two labels. Clicks on either label, or a call to swap, lead to swapToShort or
 * swapToLength. Each of these acts only when the mIsShort flag shows a real change: it then starts
 * the matching 300 ms animator and notifies the listener. Both animators are built once in
 * initView from measured label widths, so every constructor calls initView before any swap can
 * run.
 */
package callara.client.android.media.video.record.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class VideoDurationSwapView extends LinearLayout {

	public static final int DIRECTION_SHORT = 1;
	public static final int DIRECTION_LONG = -1;

	private TextView mShortTimeView;
	private TextView mLongTimeView;

	private boolean mIsShort = true;

	private OnSwapListener mSwapListener;

	public VideoDurationSwapView(Context context) {
		super(context);

		initView();
	}

	public VideoDurationSwapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VideoDurationSwapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.view_video_swap_layout, this);

		mShortTimeView = (TextView) this.findViewById(R.id.short_text);
		mLongTimeView = (TextView) this.findViewById(R.id.long_text);

		mShortTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				swapToShort();
			}
		});
		mLongTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				swapToLength();
			}
		});

		View mSwapLayout = this.findViewById(R.id.swap_layout);
		// Both widths are measured with the short label's paint, so the offset assumes both labels
		// share one text style. For example, widths of 60 and 80 px average to 70, and mAnimLength
		// becomes 70 plus 40dp converted to pixels.
		float shortWidth = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_10_second));
		float lengthWidth = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_60_second));
		int textLength = (int) ((shortWidth + lengthWidth) / 2);
		mAnimLength = textLength + ScreenUtils.dp2px(getContext(), 40);
		// Going short slides the layout back from -mAnimLength to its rest position 0, and going
		// long slides it left from 0 to -mAnimLength.
		mShortAnim = ObjectAnimator.ofFloat(mSwapLayout, "translationX", -mAnimLength, 0);
		mShortAnim.setDuration(300);
		mLengthAnim = ObjectAnimator.ofFloat(mSwapLayout, "translationX", 0, -mAnimLength);
		mLengthAnim.setDuration(300);
	}

	public int mAnimLength;
	ObjectAnimator mShortAnim;
	ObjectAnimator mLengthAnim;

	public void setSwapListener(OnSwapListener l) {
		mSwapListener = l;
	}

	/**
	 * Ignores the request while either animator runs, and also ignores any direction other than 1
	 * or -1.
	 */
	public void swap(int direction) {
		if (!isAnimRunning()) {
			if (direction == DIRECTION_SHORT) {
				swapToShort();
			} else if (direction == DIRECTION_LONG) {
				swapToLength();
			}
		}
	}

	private boolean isAnimRunning() {
		return mShortAnim.isRunning() || mLengthAnim.isRunning();
	}

	public void swapToShort() {
		// The view starts as short, so calling this first does nothing and fires no listener
		// event.
		if (!mIsShort) {
			mShortTimeView.setTextColor(getResources().getColor(R.color.vi));
			mLongTimeView.setTextColor(getResources().getColor(R.color.cccccc));
			mShortAnim.start();
			mIsShort = true;

			if (mSwapListener != null) {
				mSwapListener.onSwapDuration(DIRECTION_SHORT);
			}
		}
	}

	public void swapToLength() {
		if (mIsShort) {
			mShortTimeView.setTextColor(getResources().getColor(R.color.cccccc));
			mLongTimeView.setTextColor(getResources().getColor(R.color.vi));
			mLengthAnim.start();
			mIsShort = false;

			if (mSwapListener != null) {
				mSwapListener.onSwapDuration(DIRECTION_LONG);
			}
		}
	}

	public interface OnSwapListener {
		void onSwapDuration(int direction);
	}
}
