/*
 * Shows the top row of news columns with an add button, loads the columns through NewsController
 * and tracks the selected column by its category id. loadTagData fills the adapter from the cached
 * result and again from the fresh one, each time selecting the first default column and passing
 * the list to OnTagViewChange. Tapping a column either posts a refresh event for the current one
 * or moves the selection, notifies the listener and records a statistics event. Selection changes
 * go through selColumnChange, which scrolls the row and rebinds all items. release cancels any
 * pending request and releases the adapter.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsRefreshEvent;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.corelibrary.EventBusUtil;

public class NewsHorizonTagView extends LinearLayout {

    private ImageView mAddImg;
    private RecyclerView mRecyclerView;

    private NewsColumnAdapter mColumnAdapter;

    private OnTagViewChange mOnTagViewChange;

    /**
     * Column request in flight; it is cancelled and cleared before each new load and on release,
     * so at most one request feeds the adapter.
     */
    private Controller mGetNewsCateController;

    /**
     * Latest non-empty column result, passed on when the add button is tapped; it stays null until
     * a load delivers columns.
     */
    private NewsCatesListBean mCatesListBean;

    /**
     * categoryId of the selected column; it stays 0 until a load result, resetData or a tap sets
     * it.
     */
    private int mCurrSelColumnId;

    private LayoutInflater mLayoutInflater;


    public NewsHorizonTagView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagView(Context context, LayoutInflater layoutInflater) {
        super(context);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
        super(context, attrs, defStyleAttr);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.layout_news_horizon_tag, this);
        mAddImg = (ImageView) findViewById(R.id.img_add);
        mColumnAdapter = new NewsColumnAdapter(null);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Fixed size lets the list skip re-measuring itself when only its items change.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mColumnAdapter);

        // Tapping add passes the current column id and the last loaded result to the listener; the
        // result may still be null if nothing has loaded.
        mAddImg.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnTagViewChange != null) {
                    mOnTagViewChange.onClickAddTag(mCurrSelColumnId, mCatesListBean);
                }
            }
        });

        initAddImage();
    }

    public List<NewsCatesBean> getNewsCatesBean() {
        return mColumnAdapter != null ? mColumnAdapter.getData() : new ArrayList<NewsCatesBean>();
    }

    /**
     * Expects an index into the loaded columns.
     */
    public NewsCatesBean getItem(int position) {

        return mColumnAdapter.getItem(position);
    }

    public int getCount() {
        return mColumnAdapter != null ? mColumnAdapter.getDataCount() : 0;
    }

    public void notifyDataSetChanged() {
        if (mColumnAdapter != null) {
            mColumnAdapter.notifyDataSetChanged();
        }
    }

    public void initAddImage() {
        // Applies the skin's add icon when the current skin provides one; otherwise the layout's
        // icon stays.
        Drawable addImage = SkinManager.getInstance().getDrawableByName("skin_selector_ic_add_column");
        if (addImage != null && mAddImg != null) {
            mAddImg.setImageDrawable(addImage);
        }
    }

    public int getCurrSelColumnId() {
        return mCurrSelColumnId;
    }

    /**
     * Loads the columns only while the adapter is empty, so repeated checks do not fetch again.
     */
    public void onCheckData() {
        if (mColumnAdapter.isDataEmpty()) {
            loadTagData();
        }
    }

    public void release() {
        if (mGetNewsCateController != null) {
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }

        if (mColumnAdapter != null) {
            mColumnAdapter.release();
        }
    }

    /**
     * Reapplies the skinned add icon and attaches the adapter again so the row lays out its items
     * afresh.
     */
    public void resetView() {
        initAddImage();
        mRecyclerView.setAdapter(mColumnAdapter);
    }

    /**
     * Keeps the current selection across a new column list. Example: if the selected id sits at
     * index 3 of the new list, that column is selected again and 3 is returned; if the id is gone,
     * index 0 is selected and 0 returned. A null list changes nothing and returns 0; a non-null
     * list needs at least one entry, because element currSelPosition is read.
     */
    public int resetData(List<NewsCatesBean> newsCatesBeen) {
        if (newsCatesBeen != null) {
            int currSelPosition = 0;
            for (int i = 0; i < newsCatesBeen.size(); i++) {
                if (newsCatesBeen.get(i).categoryId == mCurrSelColumnId) {
                    currSelPosition = i;
                    break;
                }
            }
            mColumnAdapter.setData(newsCatesBeen);
            selColumnChange(currSelPosition, newsCatesBeen.get(currSelPosition));
            return currSelPosition;
        }
        return 0;
    }

    public void scrollToHead() {
        mRecyclerView.scrollToPosition(0);
    }

    public void selColumnChange(int position, NewsCatesBean bean) {

        // Scrolls before updating mCurrSelColumnId; a null bean only scrolls and rebinds, keeping
        // the old selection.
        scrollToSelPosition(position);
        if (bean != null) {
            mCurrSelColumnId = bean.categoryId;
        }
        mColumnAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls one column past the chosen one on the side away from the centre of the completely
     * visible columns. Example: completely visible 1 to 5, centre 3; position 4 scrolls to 5 and
     * position 2 scrolls to 1. The first and last columns scroll to themselves. If no column is
     * completely visible, both finders return -1, the centre becomes -1 and any middle position
     * scrolls one further.
     */
    public void scrollToSelPosition(int position) {
        int scrollPosition;
        if (position != 0 && position != mColumnAdapter.getDataCount() - 1) {

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            int centerVisiblePosition = (lastVisiblePosition + firstVisiblePosition) / 2;

            if (position > centerVisiblePosition) {
                scrollPosition = position + 1;
            } else {
                scrollPosition = position - 1;
            }
        } else {
            scrollPosition = position;
        }
        mRecyclerView.getLayoutManager().scrollToPosition(scrollPosition);
    }


    private class NewsColumnAdapter extends CommonRcvAdapter<NewsCatesBean> {

        protected NewsColumnAdapter(List<NewsCatesBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NewsCatesBean> onCreateItem(int itemViewType) {
            return new AdapterItem<NewsCatesBean>() {

                public TextView mTvColumn;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_news_column;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvColumn = (TextView) root
                            .findViewById(R.id.tv_news_column_item);
                    // Text colour comes from a skin colour state list, so the selected flag set in
                    // onUpdateViews switches the colour; without that skin entry the layout's
                    // colour stays.
                    ColorStateList colorStateList = SkinManager.getInstance()
                            .getColorStateList("skin_sel_color_news_column");
                    if (colorStateList != null) {
                        mTvColumn.setTextColor(colorStateList);
                    }
                }

                @Override
                public void onUpdateViews(NewsCatesBean model, int position) {
                    super.onUpdateViews(model, position);

                    if (model != null) {
                        mTvColumn.setText(model.categoryName);
                        // The selected column is shown selected at 18sp, the others at 16sp.
                        if (mCurrSelColumnId == model.categoryId) {
                            mTvColumn.setSelected(true);
                            mTvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        } else {
                            mTvColumn.setSelected(false);
                            mTvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                }

                @Override
                public void onClickItem(NewsCatesBean model, int position) {
                    // Tapping the column that is already selected posts a NewsRefreshEvent on the
                    // common event bus instead of changing the selection.
                    if (mCurrSelColumnId == model.categoryId) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewsRefreshEvent(model));
                    } else {
                        selColumnChange(position, model);

                        if (mOnTagViewChange != null) {
                            mOnTagViewChange.onClickItem(position, model);
                        }
                        // Records a column click statistic that carries the chosen categoryId
                        // under the key type.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", model.categoryId);
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics
                                        .newCommonStatistics(
                                                CommonStatistics.NEWS_COLUMN_CLICK,
                                                params));
                    }
                }

                @Override
                public void onLongClickItem(NewsCatesBean model, int position) {

                }
            };
        }
    }


    /**
     * Cancels any earlier request before starting a new one for the logged-in account, so results
     * from a stale request are not applied.
     */
    public void loadTagData() {

        if (mGetNewsCateController != null) {
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }

        mGetNewsCateController = NewsController.getInstance().getNewsCates(AccountManager.getInstance().getLoginAccount(), true, new Listener<NewsCatesListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                // Cache and network results are handled alike: a missing or empty default list is
                // ignored; otherwise the first default column becomes selected, replacing any
                // earlier choice, before the list reaches the adapter and the listener.
                if (result != null && result.defaultList != null && !result.defaultList.isEmpty()) {
                    mCatesListBean = result;
                    mCurrSelColumnId = result.defaultList.get(0).categoryId;
                    mColumnAdapter.setData(result.defaultList);
                    if (mOnTagViewChange != null)
                        mOnTagViewChange.onCacheComplete(result.defaultList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (mOnTagViewChange != null)
                    mOnTagViewChange.onLoadTagCacheFail();
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                if (result != null && result.defaultList != null && !result.defaultList.isEmpty()) {
                    mCurrSelColumnId = result.defaultList.get(0).categoryId;
                    mCatesListBean = result;
                    mColumnAdapter.setData(result.defaultList);
                    if (mOnTagViewChange != null) {
                        mOnTagViewChange.onNext(result.defaultList);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Errors reach the listener only when no columns are shown, so a failed refresh
                // after cached data keeps the cached columns without reporting.
                if (mColumnAdapter.isDataEmpty() && mOnTagViewChange != null) {
                    mOnTagViewChange.onLoadTagError();
                }
            }
        });
    }

    /**
     * Sets the OnTagViewChange that receives tap, add, load and error callbacks; null turns them
     * off.
     */
    public void setOnClickItem(OnTagViewChange mOnTagViewChange) {
        this.mOnTagViewChange = mOnTagViewChange;
    }

    /**
     * onCacheComplete and onNext may both fire for one load, each with a non-empty list;
     * onLoadTagError comes only while no columns are shown.
     */
    public interface OnTagViewChange {

        void onClickItem(int position, NewsCatesBean model);

        void onClickAddTag(int currColumnId, NewsCatesListBean catesListBean);

        void onCacheComplete(List<NewsCatesBean> catesList);

        void onNext(List<NewsCatesBean> catesList);

        void onLoadTagError();

        void onLoadTagCacheFail();
    }
}
