/*
 * Shows a list of help categories, lets the user pick one, and returns the chosen type and name to
 * the activity that started it. The caller passes its current type through launch; onCreate stores
 * that type in mChooseType. Each row reads mChooseType through getChooseType. onCheckData loads
 * the category list through ExpertHelpController only while the adapter is empty. The listener
 * callbacks then fill the adapter and switch the LoadingView between its loading, no-data and
 * failed states. Tapping a row updates mChooseType, redraws the rows and finishes the activity
 * with RESULT_OK.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpTypeItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class ExpertHelpTypeActivity extends PetstarActivity {

    private static final String CHOOSE_TYPE = "choose_type";

    private LoadingView mLoadingView;

    private CategoryAdapter mAdapter;

    private int mChooseType;

    /**
     * Starts the picker for a result, so the caller gets the "type" and "name" extras in
     * onActivityResult with this requestCode. A null activity makes the call do nothing.
     */
    public static void launch(Activity activity, int requestCode, int chooseType) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpTypeActivity.class);
            intent.putExtra(CHOOSE_TYPE, chooseType);

            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_type);

        // If the extra is missing the type defaults to 0. It is then compared against each
        // category's type.
        mChooseType = getIntent().getIntExtra(CHOOSE_TYPE, 0);

        initTitleBar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        recyclerView.setItemAnimator(null);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // The adapter starts with no data, so isDataEmpty is true and the first onCheckData starts
        // a load.
        mAdapter = new CategoryAdapter(null);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Only an empty adapter starts a load. A list that is already filled is not fetched again
        // when this hook runs later.
        if (mAdapter.isDataEmpty()) {
            loadCategoryData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_174));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void loadCategoryData(boolean needCache) {

        // The listener can get a cached result first and then the network result. Both write the
        // same adapter, so the network data replaces the cached data.
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache, new Listener<CategoryListBean>() {

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached list could be shown, so the loading text stays up until onNext or
                // onError runs.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (result.categorys != null) {
                    mAdapter.setData(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                // A null categorys list leaves the current rows, such as cached ones, in place.
                // The no-data view below then depends only on whether any rows exist.
                if (result.categorys != null) {
                    mAdapter.setData(result.categorys);
                }
                if (!mAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1421));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full-screen failure view with retry is used only when nothing is shown yet.
                // Once rows exist, a toast reports the error instead, so the list stays visible.
                if (mAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // A retry passes false, so the cache is skipped and the data is
                            // fetched again.
                            loadCategoryData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private class CategoryAdapter extends CommonRcvAdapter<HelpCategoryBean> {

        protected CategoryAdapter(List<HelpCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<HelpCategoryBean> onCreateItem(int itemViewType) {
            return new ExpertHelpTypeItem() {
                @Override
                public int getChooseType() {
                    // Each row compares its own type with this value. Changing mChooseType and
                    // calling notifyDataSetChanged therefore updates the whole list.
                    return mChooseType;
                }

                @Override
                public void onClickItem(HelpCategoryBean model, int position) {
                    // The new choice is stored and the rows are rebound before save finishes the
                    // activity.
                    mChooseType = model.type;
                    notifyDataSetChanged();
                    save(model.type, model.name);
                }
            };
        }

        /**
         * Sends the selected type and name back as result extras under the keys "type" and "name".
         * The activity then finishes, so the picker closes right after one tap.
         */
        private void save(int type, String name) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("name", name);

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
