/*
 * Shows bubble icons as pages of a grid in a ViewPager with a circle indicator, and reports the
 * chosen bubble or a close request to a registered listener. After the activity is created it asks
 * ResourceController for all bubbles; the result fills mBubbles and sizes mBubblesRecyclers with
 * one slot per page. The pager adapter fills those slots lazily with a GridView backed by a
 * per-page BubblesRecyclerAdapter. onViewCreated reads the arguments bundle that newInstance sets,
 * so the fragment needs to be created through newInstance. release evicts the icons from Fresco's
 * memory cache and empties the list.
 */
package callara.client.android.media.photo.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class BubblesFragment extends PetstarFragment {

    /**
     * Rows per page in high-screen mode; together with NUMCOLUMNS this sets how many bubbles each
     * pager page holds.
     */
    private static final int NUMROWS_HIGH = 2;
    private static final int NUMROWS_LOW = 1;
    private static final int NUMCOLUMNS = 4;

    private ViewPager mViewPager;
    private LayoutInflater mLayoutInflater;
    private View mRootView;
    /**
     * One cached page view per pager page; stays null until bubbles arrive, which makes the
     * adapter count 0.
     */
    private View[] mBubblesRecyclers = null;
    private CirclePageIndicator mCirclePageIndicator;
    private BubblesViewPagerAdapter mBubblesViewPagerAdapter;
    private BubblesFragmentListener mBubblesFragmentListener;
    private final List<Bubble> mBubbles = new ArrayList<Bubble>();
    private boolean isHighScreenMode;

    public BubblesFragment() {

    }

    /**
     * Stores the mode in the arguments so it is restored with the fragment and read back in
     * onViewCreated.
     */
    public static BubblesFragment newInstance(boolean isHighScreenMode) {
        BubblesFragment favoriteFragment = new BubblesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHighScreenMode", isHighScreenMode);
        favoriteFragment.setArguments(bundle);
        return favoriteFragment;
    }

    /**
     * Bubbles per page: 2 × 4 = 8 in high-screen mode, 1 × 4 = 4 otherwise.
     */
    private int getPageNum() {
        return (isHighScreenMode ? NUMROWS_HIGH : NUMROWS_LOW) * NUMCOLUMNS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mRootView = mLayoutInflater.inflate(R.layout.fragment_camera_bubbles, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        isHighScreenMode = bundle.getBoolean("isHighScreenMode");

        // Only the low-screen layout shows a back control; tapping it asks the listener to close
        // the bubbles.
        if (!isHighScreenMode) {
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBubblesFragmentListener != null) {
                        mBubblesFragmentListener.onCloseBubbles();
                    }
                }
            });
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mBubblesViewPagerAdapter = new BubblesViewPagerAdapter();
        mViewPager.setAdapter(mBubblesViewPagerAdapter);

        mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Translucent black for the unselected page dots and a darker one for the current dot.
        mCirclePageIndicator.setPageColor(Color.parseColor("#33000000"));
        mCirclePageIndicator.setFillColor(Color.parseColor("#88000000"));

    }

    /**
     * Loads bubbles once the activity exists; callbacks that arrive after the fragment is detached
     * are dropped by the getActivity() checks.
     */
    private void getAllBubbles() {
        ResourceController.getInstance().getAllBubbles(getLoginAccount(), new Listener<List<Bubble>>() {

            @Override
            public void onNext(Controller controller, List<Bubble> result) {
                if (getActivity() == null) {
                    return;
                }
                // The page count is a ceiling division, e.g. 10 bubbles at 8 per page give 10 / 8
                // = 1 plus 1 for the remainder, so 2 pages. On a null or empty result the page
                // array stays unset and the pager shows no pages.
                if (result != null && !result.isEmpty()) {
                    mBubbles.addAll(result);
                    mBubblesRecyclers = new View[result.size() / getPageNum() + ((result.size() % getPageNum()) > 0 ? 1 : 0)];
                }
                mBubblesViewPagerAdapter.notifyDataSetChanged();
                // The indicator is attached only after the adapter has its pages, so its count
                // matches getCount.
                mCirclePageIndicator.setViewPager(mViewPager);
                mCirclePageIndicator.setCount(mBubblesViewPagerAdapter.getCount());
            }


            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }

            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetching here rather than in onViewCreated means the adapter and indicator already exist
        // when the result arrives.
        getAllBubbles();
    }

    /**
     * Evicts by the same file URI that getView uses to load each icon, so the cache entries match.
     */
    public void release() {
        for (Bubble bubble: mBubbles) {
            Fresco.getImagePipeline().evictFromMemoryCache(
                    new Uri.Builder().scheme("file").path(bubble.defaultIconName).build());
        }

        mBubbles.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so no click reaches the host after destruction.
        mBubblesFragmentListener = null;
    }


    public void setBubblesFragmentListener(BubblesFragmentListener listener) {
        mBubblesFragmentListener = listener;
    }

    public interface BubblesFragmentListener {
        void onChoiceBubble(Bubble bubble);
        void onCloseBubbles();
    }


    /**
     * Pages are cached in mBubblesRecyclers, so each page view is built only once and then reused.
     */
    private class BubblesViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBubblesRecyclers == null ? 0 : mBubblesRecyclers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int pos = position;
            // Only detaches the view; it stays in the array, and instantiateItem adds it back
            // later without rebuilding it.
            container.removeView(mBubblesRecyclers[pos]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pos = position;
            // Builds a page on first use: a GridView of NUMCOLUMNS columns holding that page's
            // slice of mBubbles.
            if (mBubblesRecyclers[pos] == null) {
                View view = mLayoutInflater.inflate(R.layout.bubbles_viewpager_item, container, false);
                GridView recyclerView = (GridView) view.findViewById(R.id.bubbles_recycler_view);
                recyclerView.setNumColumns(NUMCOLUMNS);

                List<Bubble> list = new ArrayList<Bubble>();
                // Page pos covers indices pageNum × pos up to pageNum × (pos + 1) − 1, e.g. page 1
                // at 8 per page covers 8–15; indices past the list end are skipped, so the last
                // page may be partly filled.
                for (int i = getPageNum() * pos; i < getPageNum() * (pos + 1); i++) {
                    if (i < mBubbles.size()) {
                        list.add( mBubbles.get(i));
                    }
                }

                BubblesRecyclerAdapter adapter = new BubblesRecyclerAdapter(list);
                recyclerView.setAdapter(adapter);
                recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Maps a grid position to an index in mBubbles through the pager's current
                        // page, e.g. position 2 on page 1 at 8 per page gives 2 + 1 × 8 = 10.
                        int pos = position + mViewPager.getCurrentItem() * getPageNum();
                        Bubble bubble = mBubbles.get(pos);
                        if(mBubblesFragmentListener != null) {
                            mBubblesFragmentListener.onChoiceBubble(bubble);
                        }
                    }
                });
                mBubblesRecyclers[pos] = view;
            }

            container.addView(mBubblesRecyclers[pos]);
            return mBubblesRecyclers[pos];
        }
    }

    private class BubblesViewHolder {

        public SimpleDraweeView icon;

        public BubblesViewHolder(final View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        }

    }

    /**
     * Grid adapter over one page's bubbles; getItem and getItemId return placeholders because
     * clicks look bubbles up in mBubbles instead.
     */
    private class BubblesRecyclerAdapter extends BaseAdapter {
        private List<Bubble> bubbles;

        public BubblesRecyclerAdapter(List<Bubble> bubbles) {
            this.bubbles = bubbles;
        }

        @Override
        public int getCount() {
            return bubbles == null ? 0 :bubbles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BubblesViewHolder holder;

            int pos = position;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.bubble_item_view, null);
                // Fixes each cell at 62dp tall, converted to pixels for this screen, filling the
                // column width.
                int height = ScreenUtils.dp2px(getContext(), 62);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                holder = new BubblesViewHolder(convertView);
                // The holder is kept in the tag so recycled cells skip the view lookup.
                convertView.setTag(holder);
            } else {
                holder = (BubblesViewHolder) convertView.getTag();
            }

            Bubble bubble = bubbles.get(pos);
            // Loads the icon from a local file path through Fresco.
            holder.icon.setImageURI(new Uri.Builder().scheme("file").path(bubble.defaultIconName).build());

            return convertView;
        }
    }
}
