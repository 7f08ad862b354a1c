/*
 * Shows one party's list of shares and lets the user add a share by photo, video or album. launch
 * passes the party id, and optionally the party bean, to onCreate. onCreate closes the screen when
 * the id is not positive; otherwise it builds the title bar and the add button. onPostCreate
 * places PartySharesListFragment in the frame, and the fragment's callback can replace
 * mSharePartyBean and refresh the add icon. The add button checks the account level and replyType,
 * then either opens the recorder directly or shows a blur hover. initHover builds that hover only
 * once, and its buttons all route through mHoverItemClickListener.
 */
package callara.client.android.petstar.ui.party;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;

import java.util.Iterator;
import java.util.List;

import yourpet.client.android.corelibrary.DeviceYearUtils;

public class SharePartyDetailAcivity extends PetstarActivity {
    /**
     * Starts the screen with only the id, so mSharePartyBean stays null until the list fragment
     * reports a bean through onGetPartyBean.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Before starting a new instance, scans the open instances of this screen from
     * ActivitiesHelper. If one already shows the same partyId, it is passed to closeToTarget and
     * no new activity is started. Otherwise the id and the bean travel in the intent.
     */
    public static void launch(Activity activity, long partyId, PartyBean party) {
        if (activity != null) {
            // Return to an already open page for the same party instead of opening a new one
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(SharePartyDetailAcivity.class);
            if (activities != null) {
                for (Activity a : activities) {
                    // The cast relies on getTargetActivity returning only instances of this class.
                    SharePartyDetailAcivity sharePartyDetailAcivity = ((SharePartyDetailAcivity) a);
                    if (sharePartyDetailAcivity.getPartyId() == partyId) {
                        ActivitiesHelper.getInstance().closeToTarget(a);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId).putExtra("party", party));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    public long getPartyId() {
        return mPartyId;
    }

    private BlurLayout mBlurLayout;
    private long mPartyId;
    /**
     * One listener serves all four hover buttons, and it always dismisses the hover first. The
     * close icon matches none of the ids, so it only dismisses. When mSharePartyBean is null,
     * every button only dismisses, because each launch needs the bean's title.
     */
    private View.OnClickListener mHoverItemClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            mBlurLayout.dismissHover();
            if (mSharePartyBean != null) {
                if (v.getId() == R.id.camera_icon) {
                    getPickerModule().launchCameraToShareForResult(mPartyId, mSharePartyBean.title);
                } else if (v.getId() == R.id.video_icon) {
                    getPickerModule().launchRecorderToShare(mPartyId, mSharePartyBean.title);
                } else if (v.getId() == R.id.album_icon) {
                    getPickerModule().launchPickerToShareForResult(mPartyId, mSharePartyBean.title);
                }
            }
        }
    };
    private TitleBar mTitleBar;
    private PartySharesListFragment mShareListFragment;
    private PartyBean mSharePartyBean;
    private ImageView mAddShareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharePartyBean = (PartyBean) getIntent().getSerializableExtra("party");
        // A missing extra yields -1, so both a missing id and a zero id fall into the finish
        // branch, and no layout or listeners are set up.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
        } else {
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_share_party_detail);
            initTitleBar();
            mAddShareView = findViewById(R.id.add_share);
            setAddShareIcon();
            mAddShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When interceptAvatar returns true, the tap is dropped entirely.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (mSharePartyBean == null) {
                            showHover();
                        } else {
                            // The level gate lets the user through when levelLimit is at most the
                            // account level. For example, with levelLimit 3, level 3 passes, while
                            // level 2 shows the toast formatted with 3. replyType 2 skips the
                            // hover and opens the recorder directly; other values show the hover.
                            // With no bean yet, the hover opens with its rows at whatever
                            // visibility the layout gives them.
                            int level = getLoginAccount().getLevel();
                            if (mSharePartyBean.levelLimit <= level) {
                                if (mSharePartyBean.replyType == 2) {
                                    getPickerModule().launchRecorderToShare(mPartyId, mSharePartyBean.title);
                                } else {
                                    showHover();
                                }
                            } else {
                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1357), mSharePartyBean.levelLimit));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The fragment receives the bean that came with the intent, which may be null.
        mShareListFragment = PartySharesListFragment.newInstance(mPartyId, mSharePartyBean, true);
        mShareListFragment.setOnPartyShareListFragmentListener(new PartySharesListFragment.OnPartyShareListFragmentListener() {
            @Override
            public void onGetPartyBean(PartyBean partyBean) {
                // A null bean keeps the previous one, but the icon is refreshed either way.
                if (partyBean != null) {
                    mSharePartyBean = partyBean;
                }
                setAddShareIcon();
            }

            @Override
            public void onScrolling() {
                // Each animation starts from a fixed value: scrolling slides the button from 0 to
                // 300 down, and scroll end brings it back from 300 to 0.
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 0F, 300F).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 300F, 0F).start();
            }
        });
        // commitAllowingStateLoss lets the replace go through even if state was already saved; a
        // list restored after recreation is replaced, not covered by a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.share_framelayout, mShareListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        // Tapping the title scrolls the list to the top. The null check covers taps that come
        // before onPostCreate has created the fragment.
        mTitleBar.setTitleViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareListFragment != null) {
                    mShareListFragment.gotoListTop();
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.share));
        mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareListFragment.shareParty();
            }
        });
    }

    /**
     * replyType 1 or 3 shows the plain add icon, and 2 shows the video icon. Any other value, or a
     * null bean, leaves the current image in place.
     */
    private void setAddShareIcon() {
        if (mSharePartyBean != null) {
            if (mSharePartyBean.replyType == 1
                    || mSharePartyBean.replyType == 3) {
                mAddShareView.setImageResource(R.drawable.share_party_add);
            } else if (mSharePartyBean.replyType == 2) {
                mAddShareView.setImageResource(R.drawable.share_party_video_icon);
            }
        }
    }

    @Override
    public void finish() {
        // The slide-out exit animation mirrors the slide-in used by launch.
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open hover first, and only when the hover is fully appeared. Any other
        // state falls through to the normal back handling.
        if (mBlurLayout != null && mBlurLayout.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED) {
            mBlurLayout.dismissHover();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The hover is built once, on the first show. Row visibility is therefore decided by the bean
     * held at that moment, and later bean updates from the fragment do not change it.
     */
    public void showHover() {
        if (mBlurLayout == null) {
            initHover();
        }
        mBlurLayout.showHover();
    }


    private void initHover() {
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        // The view is inflated without a parent and is attached through setHoverView below.
        View hover = LayoutInflater.from(this).inflate(R.layout.share_main_hover, null);
        // The statusbar_flag view is shown only in full-screen mode.
        if (Helper.isFullScreen()) {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.VISIBLE);
        } else {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
        }
        RelativeLayout photoLayout = (RelativeLayout) hover.findViewById(R.id.camera_layout);
        RelativeLayout albumLayout = (RelativeLayout) hover.findViewById(R.id.album_layout);
        RelativeLayout videoLayout = (RelativeLayout) hover.findViewById(R.id.video_layout);
        ImageView photoImageButton = (ImageView) hover.findViewById(R.id.camera_icon);
        ImageView videoImageButton = (ImageView) hover.findViewById(R.id.video_icon);
        ImageView helpImageButton = (ImageView) hover.findViewById(R.id.album_icon);
        ImageView closeImageButton = (ImageView) hover.findViewById(R.id.close_icon);
        // Returning true consumes every touch that reaches the blur layout itself.
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mBlurLayout.setHoverView(hover);
        // replyType 1 shows camera and album, 2 shows video only, and 3 shows all three rows.
        // Other values leave the layout defaults.
        if (mSharePartyBean != null) {
            if (mSharePartyBean.replyType == 1) {
                videoLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.VISIBLE);
            } else if (mSharePartyBean.replyType == 2) {
                videoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                albumLayout.setVisibility(View.GONE);
            } else if (mSharePartyBean.replyType == 3) {
                photoLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.VISIBLE);
            }
        }
        // Flip animations for the three choice icons are added only when the device level is above
        // 1. The close icon gets its rotate animations on every device.
        if (DeviceYearUtils.getDeviceLevel(getContext()) > 1) {
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.album_icon);

        }
        mBlurLayout.addChildAppearAnimatorWithRotate(hover, R.id.close_icon);
        mBlurLayout.addChildDisappearAnimatorWithRotate(hover, R.id.close_icon);

        // The button named helpImageButton is the album icon. All four buttons share the listener,
        // which tells them apart by view id.
        photoImageButton.setOnClickListener(mHoverItemClickListener);
        videoImageButton.setOnClickListener(mHoverItemClickListener);
        helpImageButton.setOnClickListener(mHoverItemClickListener);
        closeImageButton.setOnClickListener(mHoverItemClickListener);
    }
}
