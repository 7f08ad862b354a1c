/*
 * Shows batches of five recommended users, sends attentionUsers for the shown batch on one button,
 * and can post an invite to Weibo when the screen is released. loadData requests page mNextPageNo
 * through UserController, replaces the list with each result and advances the page, so each "next
 * batch" press shows a new set. The Weibo post needs both the invite image from ThirdShareModule
 * and the release of the screen. isInitInviteShareView links the two: the image callback sets it
 * if it runs first, onRelease sets it (when sharing is checked) if it runs first, and whichever
 * runs second posts. The share option appears, pre-checked, only when the login type equals 2.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.RecommentUserItem;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class RecommendUserActivity extends PetstarActivity {
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private CheckBox mShareButton;

    private Controller mLastController;

    /**
     * Next page to request; it starts at 1 and increases after every successful response, empty or
     * not.
     */
    private int mNextPageNo = 1;

    private LoadingView mLoadingView;

    /**
     * Example: if the image is ready at start and the screen is released later, onRelease posts;
     * if the screen is released first with sharing checked, the later image callback posts at
     * once.
     */
    private boolean isInitInviteShareView;

    /**
     * The invite image path and pet name, kept when the image is ready before release, for the
     * post made in onRelease.
     */
    private String mInviteImagePath;
    private String mPetName;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RecommendUserActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers ThirdShareModule, which initShareLayout and onRelease reach through
        // getThirdShareModule.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_recommend_user);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initTitleBar();
        // Views are set up in onPostCreate; initView ends by loading the first batch, and
        // initShareLayout then starts preparing the invite image.
        initView();
        initShareLayout();

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_ADD_RECOMMEND_USER_ACTIVITY));
    }

    private void initShareLayout() {
        getThirdShareModule().getInviteShareViewBitmap(new ThirdShareModule.GetInviteShareViewBitmapListener() {
            @Override
            public void getInviteShareViewBitmapComplete(String petName, String inviteImagePath) {
                // If onRelease already ran with sharing checked, the post is made now with the
                // fresh values; otherwise they are stored for onRelease.
                if (isInitInviteShareView) {
                    getThirdShareModule().shareToWeibo(String.format(PetStringUtil.getString(R.string.pet_text_228), petName, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO) + " " + ThirdShareModule.WEIBO_NAME), inviteImagePath, new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onComplete(String platformName) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }

                        @Override
                        public void onCancel(String platformName) {

                        }
                    });
                } else {
                    mPetName = petName;
                    mInviteImagePath = inviteImagePath;
                    isInitInviteShareView = true;
                }
            }

            @Override
            public void getInviteShareViewBitmapError() {
                // On failure nothing is stored and the flag stays false, so a later onRelease only
                // sets the flag and no post is made.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);

        RecyclerView usersRecycleView = (RecyclerView) findViewById(R.id.users_recycler_view);
        usersRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        usersRecycleView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        usersRecycleView.setItemAnimator(null);
        usersRecycleView.setAdapter(mUsersRecyclerAdapter);

        Button attentionButton = (Button) findViewById(R.id.attentionAll);
        attentionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_DONE));

                // Sends attentionUsers for every user in the current batch with no listener, then
                // closes at once without waiting for the result.
                UserController.getInstance().attentionUsers(getLoginAccount(), mUsersRecyclerAdapter.getData(), null);
                finish();
            }
        });

        Button nextBatchUserButton = (Button) findViewById(R.id.nextbatch);
        nextBatchUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                loadData();
            }
        });

        mShareButton = (CheckBox) findViewById(R.id.share);
        LinearLayout shareLayoutView = ((LinearLayout) findViewById(R.id.share_layout));
        // Login type 2 is the only case where the checkbox and its layout appear, and there the
        // box starts checked; otherwise both are hidden and the box is unchecked, which stops
        // onRelease from posting.
        if (getLoginAccount().getLoginType() == 2) {
            mShareButton.setVisibility(View.VISIBLE);
            shareLayoutView.setVisibility(View.VISIBLE);
            mShareButton.setChecked(true);
        } else {
            mShareButton.setVisibility(View.GONE);
            shareLayoutView.setVisibility(View.GONE);
            mShareButton.setChecked(false);
        }

        // A simulated click loads the first batch through the same path as the button.
        nextBatchUserButton.performClick();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the pending batch request before deciding whether to post.
        cancelController(mLastController);

        // Posts only when the checkbox is both checked and visible.
        if (mShareButton.isChecked() && mShareButton.getVisibility() == View.VISIBLE) {
            if (isInitInviteShareView) {
                getThirdShareModule().shareToWeibo(String.format(PetStringUtil.getString(R.string.pet_text_228), mPetName, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO) + " " + ThirdShareModule.WEIBO_NAME), mInviteImagePath, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {

                    }
                });
            } else {
                // The image is not ready yet, so the release is marked and the image callback
                // posts as soon as it completes.
                isInitInviteShareView = true;
            }
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            // Every row uses RecommentUserItem; there is a single row type.
            return new RecommentUserItem();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The left view is hidden, so the right view and the back press are the ways to leave, and
        // both log the same statistics event.
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_552));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_24));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
        this.finish();
        super.onBackPressed();
    }

    private void loadData() {
        cancelController(mLastController);
        // Requests five users for the current page; each call cancels the previous one, so rapid
        // next-batch presses keep only the last request.
        mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), mNextPageNo, 5, new Listener<GetRecommendUsersBean>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetRecommendUsersBean result) {
                // Each batch replaces the shown list rather than appending; an empty batch shows
                // the no-data view.
                mUsersRecyclerAdapter.setData(result.users);
                if(!mUsersRecyclerAdapter.isDataEmpty()){
                    mLoadingView.setLoading(false);
                }else{
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_727));
                }

                // The page advances even when the batch is empty.
                mNextPageNo++;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the fail view appears and tapping it retries loadData for
                // the same page; otherwise the current batch stays and the error appears only as a
                // toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData();
                        }
                    });
                }else{
                    mLoadingView.setLoading(false);
                    ToastUtils.show(getContext(),error.getDetail());
                }
            }
        });
    }
}
