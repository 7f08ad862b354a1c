package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.ScrollImageView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Detail screen for one mate post: its pictures in a pager over the pet and publisher card
 * (MatePetInfoView). The cached copy shows first, then the server's.
 */
public class MateDetailActivity extends PetstarActivity {
    private static final String MATE_ID = "mate_id";

    private long mMateId;
    private LoadingView mLoadingView;
    private ScrollImageView mScrollImageView;
    private MatePetInfoView mMatePetInfoView;
    private GetMateDetailBean mGetMateDetailBean;
    private Controller mLastController;

    /**
     * Opens the detail of a mate post. A null activity is ignored.
     */
    public static void launch(Activity activity, long id) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra(MATE_ID, id));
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
        mLoadingView.setLoading(false);
        mScrollImageView = (ScrollImageView) findViewById(R.id.scroll_imgview);
        mMatePetInfoView = (MatePetInfoView) findViewById(R.id.pet_info);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
    }

    private void initData() {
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
                mLoadingView.setLoading(false);
                bindData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown a retry view takes the screen; otherwise a toast is enough.
                if (mGetMateDetailBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            }
        });
    }

    private void bindData(GetMateDetailBean result) {
        mGetMateDetailBean = result;
        if (result != null && result.mateInfo != null) {
            mScrollImageView.bindData(result.mateInfo.imageUrls, getActivity());
        }
        mMatePetInfoView.bindView(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }
}
