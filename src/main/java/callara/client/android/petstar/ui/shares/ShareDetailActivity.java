/*
 * Hosts a ShareDetailView for one share and fits the title bar and entry behaviour to the way the
 * screen was opened. Each launch variant puts a shareId extra, and some add a share bean, a
 * comment user with a review id, or a comment flag. onCreate reads these extras and finishes at
 * once if the id is not positive. onPostCreate builds the view, adds it to the layout and sets it
 * up. The view's listener then shows or hides the title bar's more action, closes the screen when
 * the share is deleted, and chooses what happens once the share loads. Opening and closing use the
 * slide animations.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * shares of comment detail page
 */
public class ShareDetailActivity extends PetstarActivity {

    private ShareDetailView mShareDetailView;
    private ShareBean mShareDetailBean;
    private long mShareId;
    /**
     * Holds -1 when no reviewId extra was passed.
     */
    private long mJumpReviewId;
    private UserBean mCommentUserBean;

    private TitleBar mTitleBar;

    /**
     * Every launch variant slides the new screen in and leaves the old one still.
     */
    public static void launch(Activity activity, long shareId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * setFlags replaces any flags already on the intent with the given ones.
     */
    public static void launch(Activity activity, long shareId, int flags) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId);
            intent.setFlags(flags);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * This variant sets comment to true, but because commentUser is set, onShareLoadComplete
     * neither activates the view nor opens the keyboard.
     */
    public static void launchToCommentUser(Activity activity, long shareId, UserBean commentUser, long messReviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("commentUser", commentUser).putExtra("reviewId",
                    messReviewId).putExtra("comment", true));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    public static void launch(Activity activity, long shareId, ShareBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("share", share));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    public static void launchToComment(Activity activity, long shareId, ShareBean share, boolean isComment) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("share", share).putExtra("comment", isComment));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareDetailBean = (ShareBean) getIntent().getSerializableExtra("share");
        mShareId = getIntent().getLongExtra("shareId", -1);
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);

        // A missing shareId reads as -1 and ends here, before any layout is set.
        if (mShareId <= 0) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);

        mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");

        setContentView(R.layout.activity_share_detail);
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        if (mCommentUserBean != null) {
            // With a comment user, the view is built with that user and the review id to jump to.
            mShareDetailView = ShareDetailView.newInstance(this, mCommentUserBean, mJumpReviewId);
        } else {
            mShareDetailView = ShareDetailView.newInstance(this);
        }
        mShareDetailView.setShareDetailViewListener(new ShareDetailView.ShareDetailViewListener() {

            @Override
            public void onShowMoreBar(ShareDetailView view) {
                showTitleBarRight();
            }

            @Override
            public void onHideMoreBar(ShareDetailView view) {
                hideTitleBarRight();
            }

            @Override
            public void onDeleteShare(ShareDetailView view, long shareId) {
                finish();
            }

            @Override
            public void onShareLoadComplete() {
                // Worked cases: launch(activity, id) has no comment user, a reviewId of -1 and no
                // comment flag, so the view is activated. launchToComment with isComment true
                // opens the keyboard instead.
                if (mCommentUserBean == null && mJumpReviewId <= 0 && !getIntent().getBooleanExtra("comment", false)) {
                    mShareDetailView.setActive();
                }
                if (getIntent().getBooleanExtra("comment", false) && mCommentUserBean==null) {
                    // showInputKeyBoard
                    mShareDetailView.showInputKeyBoard();
                }
            }
        });
        ViewGroup parent = (ViewGroup) findViewById(R.id.share_framelayout);
        parent.addView(mShareDetailView);
        // The share bean is null for the launch variants that don't pass share, so setup then has
        // only the id.
        mShareDetailView.setup(mShareId, mShareDetailBean);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mShareDetailView != null) {
            // Video playback stops whenever the screen is no longer visible.
            mShareDetailView.stopPlayVideo();
        }
    }

    @Override
    public void onBackPressed() {
        // The view gets the back key first; the screen closes only when the view doesn't consume
        // it.
        if (mShareDetailView == null || !mShareDetailView.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        // The more action starts disabled until the view calls onShowMoreBar.
        hideTitleBarRight();
    }

    private void showTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mShareDetailView != null) {
                    mShareDetailView.showActionMenu();
                }
            }
        });
    }

    /**
     * Keeps the same icon but removes its click listener, so the icon stays but does nothing.
     */
    private void hideTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the back arrow and share deletion, so the screen always
        // slides out.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mShareDetailView != null) {
            // onRelease calls release(false) and onDestroy calls release(true), so the view is
            // released with each argument in turn.
            mShareDetailView.release(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareDetailView != null) {
            mShareDetailView.release(true);
        }
    }
}
