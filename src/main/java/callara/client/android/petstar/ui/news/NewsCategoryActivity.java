/*
 * Lets the user arrange news categories in a four-column grid and pick one. A list passed in the
 * intent is drawn first. The controller's cached and network results then replace it, each through
 * refreshCatesData, which splits the data into added items (defaultList) and the rest of cateList.
 * Leaving by a category tap, the title back button or the system back calls save. save writes the
 * adapter's added list into the bean, posts an update event when the adapter reports a change, and
 * stores the bean in the account's HTTP cache. Only a tap returns a result, with
 * RESULT_CODE_SWITCH and the chosen id.
 */
package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.adapter.NewsCateAdapter;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class NewsCategoryActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mListView;
    private NewsCateAdapter mAdapter;
    private NewsCatesListBean mNewCatesListBeans;
    /**
     * This is the category the caller had selected. It is 0 when the extra is absent, and it is
     * handed to the adapter for display.
     */
    private long mCurrentCategoryId;
    public static final String NEWS_CATES = "newsCates";
    public static final String RESULT_CODE_CATEGORY_ID = "categoryId";
    /**
     * A tap returns this value instead of RESULT_OK, so callers must compare against it in
     * onActivityResult.
     */
    public static final int RESULT_CODE_SWITCH = 0x00000011;

    public static void launch(Fragment fragment, long categoryId,NewsCatesListBean newsCatesList, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), NewsCategoryActivity.class);
            // The list extra is optional. Without it the grid stays empty until the controller
            // delivers data.
            if (newsCatesList != null) {
                intent.putExtra(NEWS_CATES, newsCatesList);
            }
            intent.putExtra(RESULT_CODE_CATEGORY_ID,categoryId);
            fragment.startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the views are built, because initView passes the id to the
        // adapter.
        mCurrentCategoryId = getIntent().getLongExtra(RESULT_CODE_CATEGORY_ID,0);
        Serializable info = getIntent().getSerializableExtra(NEWS_CATES);
        if (info != null) mNewCatesListBeans = (NewsCatesListBean) info;
        setContentView(R.layout.activity_news_cates);
        initTitleBar();
        initView();
        initData();
    }

    private void initView() {
        mListView = (RecyclerView) findViewById(R.id.list);
        mAdapter = new NewsCateAdapter(mListView,mCurrentCategoryId);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnCatesListener(new NewsCateAdapter.OnCatesListener() {
            @Override
            public void onCatesClick(long id) {
                // The launching intent is reused as the result, so it keeps its original extras
                // and categoryId is overwritten with the tapped id.
                Intent intent = getIntent();
                intent.putExtra(RESULT_CODE_CATEGORY_ID,id);
                setResult(RESULT_CODE_SWITCH,intent);
                // This path saves only when the adapter reports a change, while both back paths
                // always call save.
                if(mAdapter.hasChange()) {
                    save();
                }
                finish();
            }
        });
        // Draws the intent-supplied list at once, before initData asks the controller.
        refreshCatesData();
    }

    private void initData() {
        NewsController.getInstance().getNewsCates(getLoginAccount(), true, new Listener<NewsCatesListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                super.onCacheComplete(controller, result);
                // The cache and the network both replace the bean object, so save later writes
                // into the newest one and earlier edits to the old bean are dropped.
                mNewCatesListBeans = result;
                refreshCatesData();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                mNewCatesListBeans = result;
                refreshCatesData();
                super.onNext(controller, result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
            }
        });

    }

    public void refreshCatesData() {
        // Stays null until some list arrives, and nothing is drawn until then.
        if (mNewCatesListBeans != null) {
            mAdapter.setAddItems(mNewCatesListBeans.defaultList);
            mAdapter.setUnAddItems(getUnAddItems(mNewCatesListBeans));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes from a copy of cateList one entry for each default with a matching categoryId. For
     * example, all [1,2,3,4] with defaults [2,4] gives [1,3]. Removing inside the loop is fine
     * because the loop breaks right after. A second entry with the same id in cateList survives.
     */
    private List<NewsCatesBean> getUnAddItems(NewsCatesListBean result) {
        List<NewsCatesBean> defaults = new ArrayList<>(result.defaultList);
        List<NewsCatesBean> all = new ArrayList<>(result.cateList);
        for (NewsCatesBean bean : defaults) {
            for (NewsCatesBean item : all) {
                if(bean.categoryId == item.categoryId) {
                    all.remove(item);
                    break;
                }
            }
        }
        return all;
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1446));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                save();
                finish();
            }
        });
    }

    private void save() {
        // There is nothing to write before any list has arrived.
        if (mNewCatesListBeans == null) {
            return;
        }
        // The default list is replaced and the cache is written even when nothing changed. Only
        // the event depends on hasChange.
        mNewCatesListBeans.defaultList = mAdapter.getAddItems();
        if(mAdapter.hasChange()) {
            EventBusUtil.getInstance().getCommonEventBus().post(new NewsCatesUpdateEvent(mNewCatesListBeans));
        }
        getLoginAccount().getHttpCacheStoreManager().saveCache(mNewCatesListBeans, "NewsCates");
    }

    @Override
    public void onBackPressed() {
        // When the adapter returns true, the press is absorbed: nothing is saved and the screen
        // stays open.
        if(!mAdapter.checkAndCancel())
        {
            save();
            super.onBackPressed();
        }
    }
}
