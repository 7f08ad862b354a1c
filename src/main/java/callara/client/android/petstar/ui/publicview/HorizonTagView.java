/*
 * Shows a horizontal, scrollable strip of tags and keeps a single selected tag id, with an
 * animated arrow hinting that more tags lie off-screen to the right. Tag data comes from the share
 * controller through loadTagData, and both the cached and the fresh result replace the adapter's
 * list. A tap on a tag updates mTagType, rebinds every row so only the matching tag is selected,
 * nudges the list and reports to the OnClickTagListener. Scroll callbacks and tag taps both decide
 * whether the arrow slides in or out, using a width check that is computed once and then reused.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.share.adapteritem.TagItem;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class HorizonTagView extends LinearLayout{

    private ImageView mArrorImg;
    private RecyclerView mRecyclerView;
    /**
     * Starts with no data and is filled only by loadTagData's callbacks.
     */
    private TagAdapter mTagAdapter;
    /**
     * Id of the selected tag; a row is drawn selected when its tagId equals this value.
     */
    private int mTagType = 1;
    private OnClickTagListener mOnClickTagListener;
    private LayoutInflater mLayoutInflater;

    public HorizonTagView(Context context) {
        super(context);
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public HorizonTagView(Context context, LayoutInflater layoutInflater) {
        super(context);
        mLayoutInflater = layoutInflater;
        initView();
    }

    private ObjectAnimator mLefInAnim, mRightOutAnim;
    private void initView(){

        // Replaces any inflater passed to a constructor, so the layout is always inflated from
        // this view's own context.
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.layout_horizon_tag, this);
        mArrorImg = (ImageView) findViewById(R.id.img_arror);
        // A skin drawable, when present, overrides the layout's arrow image; the same lookup runs
        // again in resetView.
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
        if (drawable != null) {
            mArrorImg.setImageDrawable(drawable);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // 设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);

        // Asks the view's parents not to intercept touch events, so horizontal drags are more
        // likely to reach the list.
        mRecyclerView.requestDisallowInterceptTouchEvent(true);
        mRecyclerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event != null) {
                    int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if (mOnClickTagListener != null) {
                                mOnClickTagListener.onTouchView(true);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (mOnClickTagListener != null) {
                                mOnClickTagListener.onTouchView(false);
                            }
                            break;
                    }
                }

                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the tags fit on the screen the arrow is hidden at once, with no animation.
                if (!HorizonTagView.this.canScrollHorizontally()) {
                    mArrorImg.setVisibility(View.GONE);

                } else {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    LogUtils.e("horizonTagView : " + lastVisiblePosition);
                    //最后一项未完全显示时显示箭头
                    if (lastVisiblePosition < (mTagAdapter.getDataCount() - 1)) {
                        leftInAnim();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!HorizonTagView.this.canScrollHorizontally()) {
                    mArrorImg.setVisibility(View.GONE);

                } else {
                    // Only a rightward content scroll of more than 2 pixels hides a visible arrow;
                    // smaller or backward moves leave it as it is.
                    if (mArrorImg.getVisibility() == View.VISIBLE && dx > 2) {
                        rightOutAnim();
                    }
                }
            }
        });
    }
    /**
     * Estimated total width of all tags in pixels; once positive it is kept for every later call.
     */
    private int mRecyclerViewAllChildWidth = 0;
    /**
     * Estimates the content width as the first laid-out child's decorated width times the tag
     * count, and compares it with the screen width. For example, a 200 px child and 8 tags give
     * 1600 px, which is more than a 1080 px screen, so the result is true. If no child is laid out
     * yet, the width stays 0 and the method returns false, so the check runs again on the next
     * call.
     */
    private boolean canScrollHorizontally() {

        if (mRecyclerView == null || mTagAdapter == null || mTagAdapter.isDataEmpty()) {
            return false;
        } else {
            try {
                if (mRecyclerViewAllChildWidth <= 0) {
                    int childWidth = 0;
                    View itemView = mRecyclerView.getLayoutManager().getChildAt(0);
                    if(itemView != null){
                        childWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(itemView);
                        LogUtils.e("CAN SCROOL HORIZONTALLY  childWidth : " + childWidth);
                    }
                    mRecyclerViewAllChildWidth  = childWidth * mTagAdapter.getDataCount();
                    LogUtils.e("CAN SCROOL HORIZONTALLY : " + mRecyclerViewAllChildWidth);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
        }
    }


    /**
     * Cancels the slide-out first so the two animations never fight. The first call only builds
     * the slide-in animator through SharesUtil; later calls restart it unless it is already
     * running.
     */
    private void leftInAnim(){
        if (mRightOutAnim != null) {
            mRightOutAnim.cancel();
        }
        mArrorImg.setVisibility(View.VISIBLE);
        if (mLefInAnim == null) {
            mLefInAnim = SharesUtil.getLeftInAnimator(mArrorImg);
        } else {
            if (!mLefInAnim.isRunning()) {
                mLefInAnim.start();
            }
        }
    }
    /**
     * Mirrors leftInAnim: it cancels the slide-in, builds the slide-out animator on first use, and
     * afterwards restarts it only when it is idle.
     */
    private void rightOutAnim(){
        if (mLefInAnim != null) {
            mLefInAnim.cancel();
        }
        if (mRightOutAnim == null) {
            mRightOutAnim = SharesUtil.getRightOutAnimator(mArrorImg);
        } else {
            if (!mRightOutAnim.isRunning()) {
                mRightOutAnim.start();
            }
        }
    }

    /**
     * Loads tags, allowing the cache, only while the adapter holds no data, so calling it again
     * once tags are present does nothing.
     */
    public void onCheckData(){
        if(mTagAdapter.isDataEmpty()) {
            loadTagData(true);
        }
    }

    public void release(){
        if (mTagAdapter != null) {
            mTagAdapter.release();
        }
    }

    /**
     * Reattaches the existing adapter, which rebinds all rows, and reapplies the skin arrow
     * drawable.
     */
    public void resetView() {
        mRecyclerView.setAdapter(mTagAdapter);

        if (mArrorImg != null) {
            Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
            if (drawable != null) {
                mArrorImg.setImageDrawable(drawable);
            }
        }

    }

    /**
     * Scrolls one item past the tapped tag, toward the side it lies on, so a neighbour stays in
     * view. For example, with positions 2 to 6 fully visible the center is 4, so tapping 5 scrolls
     * to 6 and tapping 3 scrolls to 2. The first and last positions are scrolled to directly.
     */
    private void scrollToSelPosition(int position) {
        int scrollPosition = position;
        if ( position!= 0 && position != mTagAdapter.getDataCount() -1) {

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            int centerVisiblePosition = (lastVisiblePosition + firstVisiblePosition) / 2;
            if (position > centerVisiblePosition ) {
                scrollPosition = position +1;
            } else {
                scrollPosition = position -1;
            }
        }
        mRecyclerView.getLayoutManager().scrollToPosition(scrollPosition);
    }

    private class TagAdapter extends CommonRcvAdapter<TagBean> {

        protected TagAdapter(List<TagBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<TagBean> onCreateItem(int viewType) {
            return new TagItem() {

                @Override
                public void onUpdateViews(final TagBean model, final int position) {
                    super.onUpdateViews(model, position);
                    // Selection is driven only by mTagType, which is why a click calls
                    // notifyDataSetChanged to redraw every row.
                    tvTag.setSelected(model.tagId == mTagType);
                }

                @Override
                public void onClickItem(final TagBean model, final int position) {
                    super.onClickItem(model, position);
                    // Tapping the tag that is already selected does nothing: there is no rebind,
                    // no scroll and no listener call.
                    if (model == null || mTagType == model.tagId) {
                        return;
                    }
                    mTagType = model.tagId;
                    TagAdapter.this.notifyDataSetChanged();
                    scrollToSelPosition(position);
                    if (mOnClickTagListener != null) {
                        mOnClickTagListener.onClickItem(position, model);
                    }

                    if (HorizonTagView.this.canScrollHorizontally()) {
                        // Keeps the arrow while at least two tags remain to the right of the tap.
                        // With 10 tags, tapping position 7 can show it, while 8 or 9 hide it.
                        if (position < (mTagAdapter.getDataCount() -2)) {
                            if (mArrorImg.getVisibility() == View.GONE) {
                                leftInAnim();
                            }
                        } else {
                            if (mArrorImg.getVisibility() == View.VISIBLE) {
                                rightOutAnim();
                            }
                        }
                    }
                }
            };
        }
    }

    private Controller mGetTagController;
    /**
     * Cancels any request still in flight before starting a new one, so only the latest request's
     * results reach the adapter. The cache flag is passed to the controller along with the
     * logged-in account.
     */
    public void loadTagData(boolean cache) {

        if (mGetTagController != null) {
            mGetTagController.cancelController();
            mGetTagController = null;
        }
        mGetTagController = ShareController.getInstance().getTagList(AccountManager.getInstance().getLoginAccount(), cache, new Listener<TagListBean>() {

            @Override
            public void onCacheComplete(final Controller controller, final TagListBean data) {
                // An empty or missing list is ignored, so earlier tags stay on screen.
                if (data.tagList == null || data.tagList.isEmpty()){
                    return;
                }
                mTagAdapter.setData(data.tagList);
                // The arrow is made visible without animation once data arrives; later scroll or
                // tap checks may hide it again.
                mArrorImg.setVisibility(View.VISIBLE);
                if (mOnClickTagListener != null) {
                    mOnClickTagListener.onUpdateDate();
                }
            }

            @Override
            public void onNext(final Controller controller, final TagListBean data) {
                if (data.tagList == null || data.tagList.isEmpty()){
                    return;
                }
                mTagAdapter.setData(data.tagList);
                mArrorImg.setVisibility(View.VISIBLE);
                if (mOnClickTagListener != null) {
                    mOnClickTagListener.onUpdateDate();
                }
            }
        });
    }

    public void setOnClickTagListener(OnClickTagListener onClickTagListener){

        mOnClickTagListener = onClickTagListener;
    }

    /**
     * Callbacks for a tag tap, for touch start and end on the list, and for each time new tag data
     * is applied.
     */
    public interface OnClickTagListener{
        public void onClickItem(int position, TagBean model);
        public void onTouchView(boolean isTouch);
        public void onUpdateDate();
    }
}
