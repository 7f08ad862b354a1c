/*
 * Shows one expert's profile: avatar, name, title, specialty, introduction and company details.
 * The expert is identified by a uid extra or taken from an ExpertBean extra. onCreate resolves the
 * uid, binds the views and shows the basic fields already available from a passed bean.
 * onPostCreate then calls loadData. Each cached or network result from getExpertDetail replaces
 * mExpertBean and redraws every section through refreshDataUI(true). Errors show a retryable
 * failure view until a detail with a specialty has arrived, and a toast after that.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ExpertSpaceActivity extends PetstarActivity {

    private static final String UID = "uid";
    private static final String EXPERT_BEAN = "expert_bean";

    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mSpecialtyView;
    private TextView mIntroductionView;
    private TextView mCompanyNameView;
    private TextView mCompanyIntroductionView;

    private LinearLayout mSpecialtyLayout;
    private LinearLayout mIntroductionLayout;
    private LinearLayout mCompanyIntroductionLayout;

    private LoadingView mLoadingView;

    private ExpertBean mExpertBean;
    private long mUid;

    /**
     * Passes the whole bean, so the avatar, name and title can be drawn before the detail request
     * returns. The uid is taken from the bean.
     */
    public static void launch(Activity activity, ExpertBean expertBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertSpaceActivity.class);
            intent.putExtra(EXPERT_BEAN, expertBean);

            activity.startActivity(intent);
        }
    }

    /**
     * Passes only the uid, so the screen stays blank until loadData gets a result.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertSpaceActivity.class);
            intent.putExtra(UID, uid);

            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expret_space);

        mExpertBean = (ExpertBean) getIntent().getSerializableExtra(EXPERT_BEAN);

        // An explicit UID extra wins. The bean's uid is used only when that extra is absent and
        // stays at -1. If neither extra is given, -1 is what getExpertDetail receives.
        mUid = getIntent().getLongExtra(UID, -1);

        if (mUid == -1) {
            if (mExpertBean != null) {
                mUid = mExpertBean.uid;
            }
        }

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompanyNameView = (TextView) findViewById(R.id.companyName);
        mSpecialtyView = (TextView) findViewById(R.id.specialty);
        mIntroductionView = (TextView) findViewById(R.id.introduction);
        mCompanyIntroductionView = (TextView) findViewById(R.id.companyIntroduction);

        mSpecialtyLayout = (LinearLayout) findViewById(R.id.ll_specialty);
        mIntroductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        mCompanyIntroductionLayout = (LinearLayout) findViewById(R.id.ll_companyIntroduction);

        // Passing false draws only the icon, name and title from a bean given at launch. The text
        // sections keep their layout defaults until loaded data arrives.
        refreshDataUI(false);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        loadData();
    }

    private void loadData() {
        ExpertHelpController.getInstance().getExpertDetail(getLoginAccount(), mUid, new Listener<ExpertBean>() {

            @Override
            public void onCacheComplete(Controller controller, ExpertBean result) {
                super.onCacheComplete(controller, result);
                // A cached detail is shown in full right away. The network result in onNext later
                // replaces it.
                mExpertBean = result;
                refreshDataUI(true);
            }

            @Override
            public void onNext(Controller controller, ExpertBean result) {
                super.onNext(controller, result);
                mExpertBean = result;
                refreshDataUI(true);
                mLoadingView.setLoading(false);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Shows loading text only when no cached detail exists. onNext clears it.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // No detail loaded yet: show the retryable failure view
                if (mExpertBean == null || TextUtils.isEmpty(mExpertBean.specialty)) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Retrying calls loadData again with the same mUid.
                            loadData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Does nothing while mExpertBean is null, for example when the cache or network returns no
     * bean. With isShow true, each HTML text section is hidden when its field is empty and shown
     * otherwise.
     */
    private void refreshDataUI(boolean isShow) {
        if (mExpertBean != null) {
            // The avatar URL is first turned into a 160-size WebP URL by ImageDisplayer and then
            // parsed into a Uri.
            mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mExpertBean.icon)), false, true);
            mNameView.setText(mExpertBean.name);
            mTitleView.setText(mExpertBean.title);

            if (isShow) {
                if (TextUtils.isEmpty(mExpertBean.specialty)) {
                    mSpecialtyLayout.setVisibility(View.GONE);
                } else {
                    mSpecialtyLayout.setVisibility(View.VISIBLE);
                    mSpecialtyView.setText(Helper.fromHtml(mExpertBean.specialty));
                }
                if (TextUtils.isEmpty(mExpertBean.companyIntroduction)) {
                    mCompanyIntroductionLayout.setVisibility(View.GONE);
                } else {
                    mCompanyIntroductionLayout.setVisibility(View.VISIBLE);
                    mCompanyIntroductionView.setText(Helper.fromHtml(mExpertBean.companyIntroduction));
                }
                if (TextUtils.isEmpty(mExpertBean.introduction)) {
                    mIntroductionLayout.setVisibility(View.GONE);
                } else {
                    mIntroductionLayout.setVisibility(View.VISIBLE);
                    mIntroductionView.setText(Helper.fromHtml(mExpertBean.introduction));
                }
                // An empty company name leaves the previous text in place. The name view is never
                // cleared here.
                if (!TextUtils.isEmpty(mExpertBean.companyName)) {
                    mCompanyNameView.setText(Helper.fromHtml(mExpertBean.companyName));
                }
            }
        }
    }

    /**
     * The back button on the left finishes the activity. The right view is hidden.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
