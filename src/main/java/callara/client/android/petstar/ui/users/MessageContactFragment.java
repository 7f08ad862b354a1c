/*
 * Hosts three MessageUserListFragment pages (friends, attentions and fans) in a ViewPager kept in
 * step with a SegmentControl, and adds a search entry whose type depends on the current page.
 * Tapping a segment moves the pager without animation. Selecting a page updates the segment and
 * calls initData on that page's fragment. The pager adapter creates each fragment in getItem and,
 * in instantiateItem, keeps the instance the pager actually attaches in this fragment's fields.
 * pageSelected depends on those fields.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sevenheaven.segmentcontrol.SegmentControl;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public class MessageContactFragment extends PetstarFragment {

    private ViewPager mViewPager;
    private MessageFragmentAdapter mViewPagerAdapter;
    private SegmentControl mSegmentControl;
    private MessageUserListFragment mMyFridentFragment;
    private MessageUserListFragment mAttentionUserFragment;
    private MessageUserListFragment mMyFansFragment;

    public static MessageContactFragment newInstance() {
        return new MessageContactFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout is not attached to the container here.
        return inflater.inflate(R.layout.fragment_message_contact, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mViewPager is read only when the search view is clicked, after the assignment further
        // down in this method has run.
        getUIModule().setViewInertOnClickListener(view, R.id.search_view, new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // search type follows the current page: friends, attentions, fans
                        int type = 0;
                        // Page 0 maps to type 4, page 1 to type 2 and page 2 to type 3. Any other
                        // index keeps 0.
                        if (mViewPager.getCurrentItem() == 0) {
                            type = 4;
                        } else if (mViewPager.getCurrentItem() == 1) {
                            type = 2;
                        } else if (mViewPager.getCurrentItem() == 2) {
                            type = 3;
                        }
                        SearchUserByTypeActivity.launch(getActivity(), type, 1);
                    }
                });
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_contacts);
        // With a limit of 3 and only three pages, every page is kept alive once created instead of
        // being destroyed when it moves off screen.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mSegmentControl = (SegmentControl) view.findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Switching without smooth scroll still fires onPageSelected, which sets the
                // segment index and calls initData on that page.
                mViewPager.setCurrentItem(index, false);
            }
        });
        // The space left beside the text is split into six gaps, rounded up. For example, a 1080
        // px screen at density 3 gives 1080 − 66 = 1014; with 714 px of text, (1014 − 714) / 6 =
        // 50 px.
        int viewWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 22.0F);
        float textWidth = mSegmentControl.getTextMeasureWidth();
        int gap = (int)Math.ceil((viewWidth - textWidth) / 6);
        mSegmentControl.setHorizontalGap(gap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPagerAdapter = new MessageFragmentAdapter(getChildFragmentManager());
        // The adapter is set here and not in onViewCreated, using the child manager so the pages
        // belong to this fragment.
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Each page fragment is null-checked because the adapter may not have created it yet. Indexes
     * other than 0, 1 and 2 only update the segment.
     */
    private void pageSelected(int position) {
        mSegmentControl.setSelectedIndex(position);
        if (position == 0) {
            if (mMyFridentFragment != null) {
                mMyFridentFragment.initData();
            }
        } else if (position == 1) {
            if (mAttentionUserFragment != null) {
                mAttentionUserFragment.initData();
            }
        } else if (position == 2) {
            if (mMyFansFragment != null) {
                mMyFansFragment.initData();
            }
        }
    }

    public class MessageFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * The order of these titles fixes each page's position, and their count is the page count.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_301),
                PetStringUtil.getString(R.string.pet_text_300),
                PetStringUtil.getString(R.string.pet_text_468)};

        public MessageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stores whatever the superclass returns, whether it came from getItem or was already
            // held by the adapter, so the three fields point to the fragments the pager actually
            // shows. Any position other than 0 or 1 is treated as the fans page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                mMyFridentFragment = (MessageUserListFragment) fragment;
            } else if (position == 1) {
                mAttentionUserFragment = (MessageUserListFragment) fragment;
            } else {
                mMyFansFragment = (MessageUserListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                // Creates each page fragment only once and reuses it afterward. Every position
                // other than 0 or 1 returns the fans fragment.
                if (mMyFridentFragment == null) {
                    mMyFridentFragment = MessageUserListFragment.newFriendsInstance();
                }
                fragment = mMyFridentFragment;
            } else if (position == 1) {
                if (mAttentionUserFragment == null) {
                    mAttentionUserFragment = MessageUserListFragment.newAttentionsInstance(false);
                }
                fragment = mAttentionUserFragment;
            } else {
                if (mMyFansFragment == null) {
                    mMyFansFragment = MessageUserListFragment.newFansInstance(false);
                }
                fragment = mMyFansFragment;
            }

            return fragment;
        }
    }
}
