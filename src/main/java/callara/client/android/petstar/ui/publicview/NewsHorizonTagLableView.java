/*
 * Shows a horizontal strip of news sub-category tags, with a hint arrow that slides in when more
 * tags lie off screen. updateData fills the TagAdapter once and scrolls to the selected category.
 * Tapping a tag stores its categoryId in mSelCateId, rebinds every item so only that tag looks
 * selected, scrolls the strip and reports the tap through OnClickTagListener. The scroll listener
 * and the tap handler both ask canScrollHorizontally, which compares a cached total of child
 * widths with the screen width, whether the arrow should be shown by leftInAnim or removed by
 * rightOutAnim. release hands clean-up on to the adapter.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.adapteritem.NewsChildCateItem;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class NewsHorizonTagLableView extends LinearLayout {

    /**
     * Category id of the highlighted tag, compared with each item's categoryId when binding; it
     * starts at 1 until updateData or a tap replaces it.
     */
    private int mSelCateId = 1;

    private TagAdapter mTagAdapter;

    private RecyclerView mRecyclerView;
    /**
     * Hint arrow at the strip's edge; initView swaps in the skin's drawable when the current skin
     * supplies one and keeps the layout's image otherwise.
     */
    private ImageView mImgSubArror;

    private LayoutInflater mLayoutInflater;

    private OnClickTagListener mOnClickTagListener;

    /**
     * Arrow animators, created on first use and reused afterwards; starting either one cancels the
     * other so the two never run at once.
     */
    private ObjectAnimator mLefInAnim;
    private ObjectAnimator mRightOutAnim;


    public NewsHorizonTagLableView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagLableView(Context context, LayoutInflater layoutInflater) {
        super(context);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
        super(context, attrs, defStyleAttr);
        this.mLayoutInflater = layoutInflater;
        initView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.layout_horizon_view_news_sub_tag, this);

        mImgSubArror = (ImageView) findViewById(R.id.img_sub_tag_arrow);
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_ic_news_sub_arrow");
        if (drawable != null) {
            mImgSubArror.setImageDrawable(drawable);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Horizontal list with a divider drawable between tags; the adapter starts with no data
        // until updateData supplies it.
        mRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.divider_hori_7));
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When the scroll state changes, the arrow is hidden if all tags fit on screen;
                // otherwise it slides in as long as the final adapter item is not yet completely
                // visible.
                if (!canScrollHorizontally()) {
                    mImgSubArror.setVisibility(GONE);
                } else {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisiblePosition < mTagAdapter.getItemCount() - 1) {
                        leftInAnim();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same width check runs on every scroll step, so the arrow disappears as soon
                // as the tags turn out to fit.
                if (!canScrollHorizontally()) {
                    mImgSubArror.setVisibility(GONE);
                } else {
                    if (mImgSubArror.getVisibility() == VISIBLE) {
                        // A content movement of more than 2 pixels toward the end slides the arrow
                        // out; smaller jitters and movement back toward the start leave it as it
                        // is.
                        if (dx > 2)
                            rightOutAnim();
                    }
                }
            }
        });
    }

    public void onCheckData() {
    }

    public void release() {
        if (mTagAdapter != null) {
            mTagAdapter.release();
        }
    }

    /**
     * Summed pixel width of the tags; 0 means not measured yet.
     */
    private int mRecyclerViewAllChildWidth = 0;

    /**
     * Decides from the summed decorated widths of laid-out children whether the tags overflow the
     * screen width reported by ScreenUtils.
     */
    private boolean canScrollHorizontally() {

        // An absent list or adapter, or fewer than two tags, counts as never scrollable.
        if (mRecyclerView == null || mTagAdapter == null
                || mTagAdapter.getDataCount() < 2) return false;

        try {
            // A positive total is reused as it is; it is recomputed only while it is still 0, for
            // example before any child has been laid out, because a missing child adds 0.
            if (mRecyclerViewAllChildWidth > 0) {
                return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
            }
            for (int i = 0; i < mTagAdapter.getItemCount(); i++) {
                View childView = mRecyclerView.getLayoutManager().getChildAt(1);
                int childViewWidth = 0;
                if (childView != null) {
                    childViewWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(childView);
                }
                mRecyclerViewAllChildWidth += childViewWidth;
                LogUtils.e("NewsHorizonTag childViewWidth : " + childViewWidth);
            }
        } catch (Exception e) {
            // A measuring failure is printed, and whatever total was reached so far is still
            // compared with the screen width.
            e.printStackTrace();
        }
        return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Cancels the slide-out first so it cannot hide the arrow again, then makes the arrow visible;
     * later calls restart the stored animator unless it is already running.
     */
    private void leftInAnim() {
        if (mRightOutAnim != null) {
            mRightOutAnim.cancel();
        }
        mImgSubArror.setVisibility(VISIBLE);
        if (mLefInAnim == null) {
            mLefInAnim = SharesUtil.getLeftInAnimator(mImgSubArror);
        } else {
            if (!mLefInAnim.isRunning()) {
                mLefInAnim.start();
            }
        }
    }

    /**
     * Cancels the slide-in first; visibility is left to the animator that SharesUtil builds.
     */
    private void rightOutAnim() {
        if (mLefInAnim != null) {
            mLefInAnim.cancel();
        }

        if (mRightOutAnim == null) {
            mRightOutAnim = SharesUtil.getRightOutAnimator(mImgSubArror);
        } else {
            if (!mRightOutAnim.isRunning()) {
                mRightOutAnim.start();
            }
        }
    }

    /**
     * Scrolls one item past the tapped one on the side away from the visible centre, so a
     * neighbour also comes into view. Example: first visible 2, last visible 6, centre 4; position
     * 5 scrolls to 6 and position 3 scrolls to 2. The first and last items scroll to themselves,
     * which keeps the target inside the list.
     */
    private void scrollToSelPosition(int position) {
        int scrollPosition;
        if (position != 0 && position != mTagAdapter.getDataCount() - 1) {

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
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

    /**
     * Only the first non-empty list is taken; while the adapter holds data, later calls are
     * ignored, and a null or empty list changes nothing.
     */
    public void updateData(List<NewsCatesBean> childCateList, int position) {
        if (childCateList != null && !childCateList.isEmpty()) {
            if (mTagAdapter.isDataEmpty()) {
                mSelCateId = position;
                mTagAdapter.setData(childCateList);
                // scroolToPosition matches position against categoryId, so the value is a category
                // id and not a list index.
                scroolToPosition(childCateList, position);
                // The arrow is shown straight away; the scroll callbacks hide it later if the tags
                // turn out to fit.
                mImgSubArror.setVisibility(VISIBLE);
                LogUtils.e("canScrollHorizontally : " + mRecyclerView.getLayoutManager().canScrollHorizontally());
            }
        }
    }

    /**
     * Finds the index of the first entry whose categoryId equals the given id and scrolls there;
     * an id that is not in the list leaves the strip where it is.
     */
    private void scroolToPosition(@NonNull List<NewsCatesBean> childCateList, int position) {
        for (int i = 0; i < childCateList.size(); i++) {
            if (childCateList.get(i).categoryId == position) {
                scrollToSelPosition(i);
                break;
            }
        }
    }

    private class TagAdapter extends CommonRcvAdapter<NewsCatesBean> {

        protected TagAdapter(List<NewsCatesBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            // A header item exists only while there are tags, inflated from an empty layout.
            return !isDataEmpty();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }
            };
        }

        @Override
        public AdapterItem<NewsCatesBean> onCreateItem(int itemViewType) {
            return new NewsChildCateItem() {
                @Override
                public void onUpdateViews(NewsCatesBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Only the tag whose categoryId matches mSelCateId is drawn selected.
                    tvTag.setSelected(model.categoryId == mSelCateId);
                }

                @Override
                public void onClickItem(NewsCatesBean model, int position) {
                    super.onClickItem(model, position);
                    // Tapping the tag that is already selected, or a null model, does nothing
                    // beyond the base handling.
                    if (model != null && mSelCateId != model.categoryId) {
                        mSelCateId = model.categoryId;
                        // Rebinds every item so the old highlight clears and the new one appears.
                        TagAdapter.this.notifyDataSetChanged();
                        scrollToSelPosition(position);
                        if (mOnClickTagListener != null) {
                            mOnClickTagListener.onClickItem(position, model);
                        }
                        if (canScrollHorizontally()) {
                            // Near the end the arrow goes, elsewhere it comes back. Example: with
                            // 6 tags the limit is 4, so positions 0 to 3 show a hidden arrow and
                            // positions 4 and 5 slide a visible one out.
                            if (position < mTagAdapter.getDataCount() - 2) {
                                if (mImgSubArror.getVisibility() == GONE) {
                                    leftInAnim();
                                }
                            } else {
                                if (mImgSubArror.getVisibility() == VISIBLE) {
                                    rightOutAnim();
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    public interface OnClickTagListener {

        void onClickItem(int position, NewsCatesBean model);
    }

    public void setOnClickTagListener(OnClickTagListener onClickTagListener) {
        this.mOnClickTagListener = onClickTagListener;
    }
}
