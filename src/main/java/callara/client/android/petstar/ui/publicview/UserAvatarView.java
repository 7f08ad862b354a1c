/*
 * Shows a circular avatar image with an optional badge in its lower-right corner. init inflates
 * the layout, makes the image square and caches two pixel thresholds, 40dp and 56dp, in static
 * fields shared by every instance. setRightBottomIcon stores the two flags and picks the badge:
 * the special flag wins, the plain flag picks a small, middle or big icon from the measured width,
 * and with neither flag the badge is hidden. onMeasure sizes the badge to 30% of the view's width
 * and reapplies the stored flags, so the icon choice follows the real size. The controller
 * accessors pass straight through to the inner drawee view.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class UserAvatarView extends FrameLayout {

	private Context mContext;
	private SimpleDraweeView mAvatarView;
	private ImageView mVipIconView;

	private boolean isAuthFlag;
	private boolean isAuthFlagSpecial;

	/**
	 * Zero means not yet computed, so the dp conversion runs only for the first instance created
	 * outside edit mode, and later instances reuse the values.
	 */
	private static int sWidthMid;
	private static int sWidthMax;

	public UserAvatarView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		// In the layout editor nothing is inflated and both child views stay null.
		if (!isInEditMode()) {
			if (sWidthMid == 0) {
				sWidthMid = ScreenUtils.dp2px(mContext, 40);
			}
			if (sWidthMax == 0) {
				sWidthMax = ScreenUtils.dp2px(mContext, 56);
			}
			LayoutInflater.from(getContext()).inflate(
					R.layout.view_user_avatar, this);
			mAvatarView = (SimpleDraweeView) findViewById(R.id.avatar);
			mVipIconView = (ImageView) findViewById(R.id.vip_icon);
			// A ratio of 1.0 makes the drawee's height follow its width, which keeps the avatar
			// square.
			mAvatarView.setAspectRatio(1.0f);
		}
	}

	/**
	 * Builds a whole new hierarchy, so the placeholder, failure image, circular rounding and
	 * pressed overlay must all be set here together; a fade duration of 0 shows loaded images
	 * without a crossfade.
	 */
	public void setPressedStateOverlay() {
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(
				getResources());
		builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
				.setFadeDuration(0)
				.setFailureImage(
						getResources().getDrawable(
								R.drawable.default_persion_small),
						ScalingUtils.ScaleType.FOCUS_CROP)
				.setPlaceholderImage(
						getResources().getDrawable(
								R.drawable.default_persion_small),
						ScalingUtils.ScaleType.FOCUS_CROP)
				.setRoundingParams(new RoundingParams().setRoundAsCircle(true))
				.setPressedStateOverlay(
						getResources().getDrawable(
								R.drawable.circle_clickoverlay));
		mAvatarView.setHierarchy(builder.build());
	}

	public void setImageURI(Uri uri, boolean isAuthFlag,
			boolean isAuthFlagSpecial) {
		mAvatarView.setImageURI(uri);
		setRightBottomIcon(isAuthFlag, isAuthFlagSpecial);
	}

	public void setRightBottomIcon(boolean isAuthFlag,
			boolean isAuthFlagSpecial) {
		// The flags are kept so that onMeasure can rerun the icon choice once the view has a real
		// size.
		this.isAuthFlag = isAuthFlag;
		this.isAuthFlagSpecial = isAuthFlagSpecial;
		if (isAuthFlagSpecial) {
			mVipIconView.setImageResource(R.drawable.expert_vip_icon);
			mVipIconView.setVisibility(View.VISIBLE);
		} else if (isAuthFlag) {
			// Before the first measure the width is 0, so the small icon is picked; onMeasure
			// later corrects it. For example, if 40dp is 120px and 56dp is 168px, a 150px-wide
			// view gets the middle icon.
			if (getMeasuredWidth() < sWidthMid) {
				mVipIconView.setImageResource(R.drawable.user_vip_icon_small);
			} else if (getMeasuredWidth() > sWidthMax) {
				mVipIconView.setImageResource(R.drawable.user_vip_icon_big);
			} else {
				mVipIconView.setImageResource(R.drawable.user_vip_icon_middle);
			}
			mVipIconView.setVisibility(View.VISIBLE);
		} else {
			mVipIconView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Integer arithmetic truncates: a 150px width gives 150 * 3 / 10 = 45px for both sides of
		// the badge.
		int vipWith = getMeasuredWidth() * 3 / 10;
		ViewGroup.LayoutParams params = mVipIconView.getLayoutParams();
		params.width = vipWith;
		params.height = vipWith;
		mVipIconView.setLayoutParams(params);
		setRightBottomIcon(isAuthFlag, isAuthFlagSpecial);
	}

	public DraweeController getController() {
		return mAvatarView.getController();
	}

	public void setController(DraweeController draweeController) {
		mAvatarView.setController(draweeController);
	}
}
