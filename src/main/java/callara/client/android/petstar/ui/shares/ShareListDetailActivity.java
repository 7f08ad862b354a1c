/*
 * Pages horizontally through a list of share ids, with one ShareDetailView per visible page,
 * starting at a requested position. The adapter draws views from a pool of wrappers; each wrapper
 * records the page it shows, or -1 once freed. mLastSelectionPosition is the selected page, and
 * video stop, hiding, back handling, the action menu and input-bar checks are all sent to the
 * wrapper whose position matches it. Each selection calls loadMore on the activity that
 * ActivitiesHelper reports as second, when it implements IShareLoadMore, and pushMore appends ids
 * to the pager. Overscrolling past the first page finishes the screen, and past the last page it
 * shows a toast.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.overscroll.OverScrollContainer;
import callara.client.android.uilibrary.overscroll.OverScrollViewPager;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.ActivitiesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * pushMore is the entry point through which more ids arrive after a loadMore request.
 */
public class ShareListDetailActivity extends PetstarActivity implements ISharePushMore{
    private TitleBar mTitleBar;
    private OverScrollViewPager mViewPager;

    private List<Long> mShareIds;
    private int mStartPosition;

    /**
     * Starts at -1, which no page index matches, so the first handlePageSelected call always runs
     * its body.
     */
    private int mLastSelectionPosition = -1;

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Wrappers are never removed from this pool; freed ones are marked unused and reused by
     * instantiateItem.
     */
    private final List<ShareDetailViewWrapper> mShareDetailViewWrappers = new ArrayList<ShareDetailViewWrapper>();

    public static void launch(Activity activity, long[] shareIds, int position) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareListDetailActivity.class)
                    .putExtra("shareIds", shareIds).putExtra("position", position));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long[] shareIds = getIntent().getLongArrayExtra("shareIds");
        // A missing or empty id array leaves nothing to page through, so the activity closes
        // before building any views.
        if (shareIds == null || shareIds.length == 0) {
            finish();
            return;
        }
        registerModule(ThirdShareModule.class);
        mShareIds = new ArrayList<Long>();
        for (Long shareId : shareIds) {
            mShareIds.add(shareId);
        }
        mStartPosition = getIntent().getIntExtra("position", -1);
        // An out-of-range start falls back to the first page; for example, position 5 with 3 ids
        // becomes 0, and so does the -1 default.
        if(mStartPosition < 0 || mStartPosition >= mShareIds.size()) {
            mStartPosition = 0;
        }

        setContentView(R.layout.activity_share_list_detail);
        initTitleBar();
        mViewPager = (OverScrollViewPager) findViewById(R.id.viewpager);
        // The listener goes on the inner pager returned by getOverScrollView, because the
        // overscroll container wraps it.
        mViewPager.getOverScrollView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                handlePageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!isDestroyedActivity()) {
                    // As soon as the user starts dragging, the selected page's overlays are hidden
                    // so that they do not travel with the swipe.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                            if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                                shareDetailViewWrapper.shareDetailView.hideAll();
                            }
                        }
                    }
                }
            }
        });
        mViewPager.setOverScrollListener(new OverScrollContainer.OverScrollListener() {
            @Override
            public void onOverScrollStart() {
                finish();
            }

            @Override
            public void onOverScrollEnd() {
                Toast.makeText(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_751), Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean disallowIntercept() {
                // The result is true only while the selected page shows its input bar; it stays
                // false when no wrapper holds the selected position.
                boolean result = false;
                for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                    if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                        result = shareDetailViewWrapper.shareDetailView.isShowingInputBar();
                        break;
                    }
                }
                return result;
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        mViewPagerAdapter = new ViewPagerAdapter();
        mViewPager.getOverScrollView().setAdapter(mViewPagerAdapter);
        // setCurrentItem may not report a selection, for example when the start page is 0, so
        // handlePageSelected is called directly; its position guard stops a second report from
        // repeating the work.
        mViewPager.getOverScrollView().setCurrentItem(mStartPosition);
        handlePageSelected(mStartPosition);
    }

    private void handlePageSelected(int position) {
        if (position != mLastSelectionPosition) {
            mLastSelectionPosition = position;

            // The selected index is passed on so that the activity reported as second can decide
            // whether to fetch more ids and hand them back through pushMore.
            Activity activity = ActivitiesHelper.getInstance().getSecondActivity();
            if (activity != null && activity instanceof IShareLoadMore) {
                ((IShareLoadMore)activity).loadMore(position);
            }

            // Videos on every other page are stopped before the selected page is activated, so
            // only one page ever plays at a time.
            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                if (shareDetailViewWrapper.position != mLastSelectionPosition) {
                    shareDetailViewWrapper.shareDetailView.stopPlayVideo();
                }
            }

            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                    shareDetailViewWrapper.shareDetailView.setActive();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the selected page can be playing, so only its video is stopped when the screen
        // leaves view.
        for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
            if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                shareDetailViewWrapper.shareDetailView.stopPlayVideo();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation mirrors the slide-in that launch applies, so the screen slides out
        // the way it came in.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        if (!mShareDetailViewWrappers.isEmpty()) {
            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                // Releases every pooled view with false here, while onDestroy releases them with
                // true.
                shareDetailViewWrapper.shareDetailView.release(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!mShareDetailViewWrappers.isEmpty()) {
            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                shareDetailViewWrapper.shareDetailView.release(true);
            }
        }
        // Memory caches are cleared after all views are released, so images held by those views
        // can be freed.
        Fresco.getImagePipeline().clearMemoryCaches();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        boolean isBacked = false;
        for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
            if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                // The back press is consumed only when the selected, in-use view reports that it
                // handled it; otherwise the activity's default back runs.
                if (shareDetailViewWrapper.isUsed && shareDetailViewWrapper.shareDetailView.onBackKeyDown()) {
                    isBacked = true;
                }
            }
        }
        if (!isBacked) {
            super.onBackPressed();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        hideTitleBarRight();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Triggered by the selected view through onShowMoreBar; the menu opens only on the wrapper
     * that holds the selected page and is in use.
     */
    private void showTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                    if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                        if (shareDetailViewWrapper.isUsed) {
                            shareDetailViewWrapper.shareDetailView.showActionMenu();
                        }
                    }
                }
            }
        });
    }

    /**
     * The icon stays set, but without a listener a tap does nothing until showTitleBarRight runs
     * again.
     */
    private void hideTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(null);
    }

    @Override
    public void pushMore(List<Long> shareIdList) {
        // New ids go to the end, so existing page indices and the selected position stay valid;
        // notifying the adapter makes it rebuild the visible pages.
        if (shareIdList != null && !shareIdList.isEmpty()) {
            mShareIds.addAll(shareIdList);
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private static class ShareDetailViewWrapper {
        /**
         * isUsed marks a wrapper as attached to a page; position is that page index, reset to -1
         * by destroyItem.
         */
        public boolean isUsed;
        public long position;
        public ShareDetailView shareDetailView;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mShareIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached from callbacks, released and its wrapper freed before removal,
            // so a later instantiateItem can reuse it.
            ShareDetailView shareDetailView = (ShareDetailView) object;
            shareDetailView.setShareDetailViewListener(null);
            shareDetailView.release(true);

            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                if (shareDetailViewWrapper != null && shareDetailViewWrapper.shareDetailView == shareDetailView) {
                    shareDetailViewWrapper.isUsed = false;
                    shareDetailViewWrapper.position = -1;
                }
            }
            container.removeView(shareDetailView);
        }

        /**
         * Counts how many of the following getItemPosition calls will answer POSITION_NONE after a
         * data change.
         */
        private int mChildCount;

        @Override
        public void notifyDataSetChanged() {
            // Set from the new size; with 3 ids, the next three position queries return
            // POSITION_NONE, so the pager destroys and recreates those pages.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            int result = super.getItemPosition(object);
            if (mChildCount > 0) {
                mChildCount--;
                result = POSITION_NONE;
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ShareDetailViewWrapper freeShareDetailViewWrapper = null;
            // The loop does not break, so the last free wrapper in the pool is the one chosen.
            for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                if (!shareDetailViewWrapper.isUsed) {
                    freeShareDetailViewWrapper = shareDetailViewWrapper;
                }
            }

            // A new view is made only when every wrapper is busy, so the pool grows to the largest
            // number of pages that are alive at once.
            if (freeShareDetailViewWrapper == null) {
                freeShareDetailViewWrapper = new ShareDetailViewWrapper();
                freeShareDetailViewWrapper.shareDetailView = ShareDetailView.newInstance(ShareListDetailActivity.this);
                mShareDetailViewWrappers.add(freeShareDetailViewWrapper);
            }

            freeShareDetailViewWrapper.isUsed = true;
            freeShareDetailViewWrapper.position = position;
            freeShareDetailViewWrapper.shareDetailView.setShareDetailViewListener(new ShareDetailView.ShareDetailViewListener() {
                @Override
                public void onShowMoreBar(ShareDetailView controller) {
                    showTitleBarRight();
                }

                @Override
                public void onHideMoreBar(ShareDetailView controller) {
                    hideTitleBarRight();
                }

                @Override
                public void onDeleteShare(ShareDetailView controller, long shareId) {
                    // Deleting the last page moves the target back one; with 4 ids and page 3
                    // selected, the pager returns to page 2.
                    int selection = ((FixedViewPager)mViewPager.getOverScrollView()).getCurrentItem();
                    if (selection == mShareIds.size() - 1) {
                        selection--;
                    }
                    // Works on a copy and removes only the first matching id, so a duplicated id
                    // loses one entry.
                    List<Long> shareBeanList = new ArrayList<Long>(mShareIds);
                    Iterator<Long> shareIdIterator = shareBeanList.iterator();
                    while (shareIdIterator.hasNext()) {
                        Long share = shareIdIterator.next();
                        if (share.longValue() == shareId) {
                            shareIdIterator.remove();
                            break;
                        }
                    }

                    mShareIds = new ArrayList<Long>(shareBeanList);
                    // With no ids left, the pager is emptied and the screen closes.
                    if (mShareIds.isEmpty()) {
                        mViewPagerAdapter = new ViewPagerAdapter();
                        ((FixedViewPager)mViewPager.getOverScrollView()).setAdapter(null);
                        ((FixedViewPager)mViewPager.getOverScrollView()).removeAllViewsInLayout();

                        finish();
                    } else {
                        // A fresh adapter and a cleared pager rebuild every page from the
                        // shortened list, then jump to the adjusted selection.
                        mViewPagerAdapter = new ViewPagerAdapter();
                        ((FixedViewPager)mViewPager.getOverScrollView()).setAdapter(null);
                        ((FixedViewPager)mViewPager.getOverScrollView()).removeAllViewsInLayout();
                        ((FixedViewPager)mViewPager.getOverScrollView()).setAdapter(mViewPagerAdapter);
                        ((FixedViewPager)mViewPager.getOverScrollView()).setCurrentItem(selection);
                    }
                }

                @Override
                public void onShareLoadComplete() {
                    // Once a share finishes loading, the selected page is activated again, because
                    // loading can complete after the selection was already handled.
                    for (ShareDetailViewWrapper shareDetailViewWrapper : mShareDetailViewWrappers) {
                        if (shareDetailViewWrapper.position == mLastSelectionPosition) {
                            shareDetailViewWrapper.shareDetailView.setActive();
                        }
                    }
                }
            });

            // Each view is set up from the id at its page index, so mShareIds must cover every
            // position the pager requests.
            freeShareDetailViewWrapper.shareDetailView.setup(mShareIds.get(position), null);
            view.addView(freeShareDetailViewWrapper.shareDetailView);
            return freeShareDetailViewWrapper.shareDetailView;
        }
    }
}
