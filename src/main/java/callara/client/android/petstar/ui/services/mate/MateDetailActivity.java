/*
 * Loads one mate post by the id from launch and binds it to a picture pager and a MatePetInfoView.
 * onCreate builds the views and wires the taps, and onPostCreate starts the request. Every result
 * goes through bindData, which stores mGetMateDetailBean, the state all the tap handlers read.
 * Collecting is shown at once and reverted on error, sharing builds a panel from the loaded post
 * with one link per platform, and onRelease cancels the outstanding requests and frees the panel.
 * The pager's automatic scrolling runs between onResume and onPause.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.ScrollImageView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Detail screen for one mate post: its pictures in a pager over the pet and publisher card
 * (MatePetInfoView). The cached copy shows first, then the server's. Its taps open the pet's and the
 * publisher's spaces, collect the post, start a chat with the publisher (a mate post has no reviews) and share it.
 */
public class MateDetailActivity extends PetstarActivity {
    /**
     * Intent extra key written by launch and read in onCreate.
     */
    private static final String MATE_ID = "mate_id";

    private long mMateId;
    private LoadingView mLoadingView;
    private ScrollImageView mScrollImageView;
    private MatePetInfoView mMatePetInfoView;
    /**
     * The last result bound, which may be null or lack mateInfo. Null means nothing is shown yet,
     * and onError uses that to choose between the retry view and a toast.
     */
    private GetMateDetailBean mGetMateDetailBean;
    /**
     * The detail request in flight, cancelled before a reload and in onRelease.
     */
    private Controller mLastController;
    /**
     * The collect or cancel-collect request in flight. A new tap cancels the previous one.
     */
    private Controller mLastCollectController;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Opens the detail of a mate post. A null activity is ignored.
     */
    public static void launch(Activity activity, long id) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra(MATE_ID, id));
            // The new screen slides in while the old one stays put.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or non-positive id closes the screen at once.
        mMateId = getIntent().getLongExtra(MATE_ID, 0);
        if (mMateId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_mate_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.mate_detail_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Loading starts hidden. onCacheFail turns it on only when the cache has nothing.
        mLoadingView.setLoading(false);
        mScrollImageView = (ScrollImageView) findViewById(R.id.scroll_imgview);
        mMatePetInfoView = (MatePetInfoView) findViewById(R.id.pet_info);
        registerModule(ThirdShareModule.class);
        // The taps act once the post is loaded, as on the adopt detail.
        mMatePetInfoView.setOnViewClickListener(new MatePetInfoView.OnViewClickListener() {
            @Override
            public void onClickPet() {
                if (isLoaded()) {
                    MateDetailBean mate = mGetMateDetailBean.mateInfo;
                    // The pet's space gets the pet id, the owner's uid and the owner object.
                    PetSpaceActivity.launch(getActivity(), mate.pet.id, mate.user.uid, mate.user);
                }
            }

            @Override
            public void onClickPublishUser() {
                if (isLoaded()) {
                    UserSpaceActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.user);
                }
            }

            @Override
            public void onCollect() {
                if (isLoaded()) {
                    setCollected();
                }
            }

            /** A mate post has no reviews: its comment is a chat with the publisher. */
            @Override
            public void onComment() {
                // The chat opens only when InterceptUtils.interceptAvatar() returns false.
                if (isLoaded() && !InterceptUtils.interceptAvatar()) {
                    UserMessageActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.user);
                }
            }

            @Override
            public void onShare() {
                if (isLoaded()) {
                    share();
                }
            }
        });
    }

    /**
     * Both checks are needed because bindData stores whatever arrives, including null or a result
     * without mateInfo.
     */
    private boolean isLoaded() {
        return mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null;
    }

    /** Flips the collect flag at once; a failure flips it back (3 is the mate type of the collect API). */
    private void setCollected() {
        cancelController(mLastCollectController);
        // The code writes 1 for collected and 2 for not collected. For example, if isCollect() is
        // false, collect becomes true, the field is set to 1 and the card redraws before the
        // collect call goes out. On error the field goes back to 2.
        final boolean collect = !mGetMateDetailBean.isCollect();
        mGetMateDetailBean.isCollect = collect ? 1 : 2;
        mMatePetInfoView.bindView(mGetMateDetailBean);
        Listener<Boolean> listener = new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // The toast goes through the application context, so it still shows after this
                // screen has closed.
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(collect ? R.string.pet_text_1422 : R.string.pet_text_86));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(collect ? R.string.pet_text_1317 : R.string.pet_text_798));
                mGetMateDetailBean.isCollect = collect ? 2 : 1;
                mMatePetInfoView.bindView(mGetMateDetailBean);
            }
        };
        // The request sent follows the new state: collect when it turned on, cancelCollect when it
        // turned off.
        mLastCollectController = collect ? UserController.getInstance().collect(getLoginAccount(), 3, mMateId, listener)
                : UserController.getInstance().cancelCollect(getLoginAccount(), 3, mMateId, listener);
    }

    private void share() {
        MateDetailBean mate = mGetMateDetailBean.mateInfo;
        // The title is the pet's name with the breed in brackets when there is one, for example
        // "Max(Husky)". Without a breed it is the name alone.
        String title = mate.pet.name + (mate.pet.breed == null ? "" : "(" + mate.pet.breed.name + ")");
        // An empty post text falls back to a stock string.
        String content = TextUtils.isEmpty(mate.content) ? PetStringUtil.getString(R.string.pet_text_687) : mate.content;
        // The share icon is the first picture, or an empty string when there are no pictures.
        String iconUrl = mate.imageUrls != null && !mate.imageUrls.isEmpty() ? mate.imageUrls.get(0) : "";
        // The builder is reused across shares, but the panel is rebuilt each time, so its
        // parameters reflect the data loaded now.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets its own link to the same post, differing only in the share-from
        // constant.
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getMateWebUrl(mate.user.uid, mate.id, WebUrlConfig.SHARE_FROM_WEIBO), iconUrl);
        mThirdShareBuilder.setQQParams(title, content, iconUrl, WebUrlConfig.getMateWebUrl(mate.user.uid, mate.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, iconUrl, WebUrlConfig.getMateWebUrl(mate.user.uid, mate.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, iconUrl, WebUrlConfig.getMateWebUrl(mate.user.uid, mate.id,
                WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", iconUrl, WebUrlConfig.getMateWebUrl(mate.user.uid, mate.id,
                WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    private void initData() {
        // Cancelling first means a retry from the fail view never leaves two detail requests
        // running.
        cancelController(mLastController);
        mLastController = AdoptMateController.getInstance().getMateDetail(getLoginAccount(), true, mMateId, new Listener<GetMateDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMateDetailBean result) {
                bindData(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading view shows only when nothing is cached.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetMateDetailBean result) {
                // Server data hides the loading view and replaces any cached copy already bound.
                mLoadingView.setLoading(false);
                bindData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown a retry view takes the screen; otherwise a toast is enough.
                if (mGetMateDetailBean == null) {
                    // The retry view's tap runs initData again.
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    // Data is already on screen, so the failure only shows a toast.
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            }
        });
    }

    private void bindData(GetMateDetailBean result) {
        mGetMateDetailBean = result;
        // Pictures are bound only when the post is present. The card always gets the result, even
        // null.
        if (result != null && result.mateInfo != null) {
            mScrollImageView.bindData(result.mateInfo.imageUrls, getActivity());
        }
        mMatePetInfoView.bindView(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mScrollImageView is still null when onCreate finished early on a bad id.
        if (mScrollImageView != null) {
            mScrollImageView.startViewpagerScroll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScrollImageView != null) {
            mScrollImageView.stopViewpagerScroll();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        cancelController(mLastCollectController);
        // The panel exists only after a first share.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
