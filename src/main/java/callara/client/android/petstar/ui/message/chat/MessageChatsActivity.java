/*
 * Shows two swipeable pages, a chat list (MessageChatsFragment) at index 0 and a contact list
 * (MessageContactFragment) at index 1, linked to a tab strip and a title bar. The pager adapter
 * creates or recovers the page fragments and stores them in this activity's fields.
 * showMessagesFragment later reads those fields to scroll the chat list to its top or to return to
 * page 0. Page changes switch the title bar's add button on or off, and that button opens a popup
 * that marks all messages read or opens the add-friend screen. After creation, a one-time sheet
 * may show device-brand-specific text about enabling message notifications.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.MessageContactFragment;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;

public class MessageChatsActivity extends PetstarActivity {
    private TitleBar            mTitleBar;
    private ViewPager           mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MessageFragmentAdapter mViewPagerAdapter;

    /**
     * Set by the adapter in getItem or instantiateItem and null until page 0 has been
     * instantiated, so every reader must check it first.
     */
    private MessageChatsFragment mMessageChatsFragment;
    /**
     * Created lazily by getItem for any position other than 0, then reused on later calls.
     */
    private MessageContactFragment mMessageContactFragment;

    /**
     * A null activity is ignored; otherwise this screen starts with no extras.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MessageChatsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_message);

        initTitleBar();

        mViewPager = (ViewPager) findViewById(R.id.view_pager_messages);
        // There are only two pages, so a limit of 3 keeps both fragments alive next to the current
        // one and swiping never destroys and recreates either list.
        mViewPager.setOffscreenPageLimit(3);
        mViewPagerAdapter = new MessageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip_messages);
        // Page changes are observed through the tab strip once it is linked to the pager here, and
        // they reach pageSelected through the listener below.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
                // Only a tap on the tab that is already selected counts. It calls
                // showMessagesFragment, which for either tab ends on the chat list; for example,
                // tapping tab 1 while on page 1 switches to page 0.
                if (oldPosition == newPosition) {
                    showMessagesFragment();
                }
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The notice check runs after onCreate has finished, so the pager and title bar already
        // exist when a dialog is requested.
        initTipView();
    }

    /**
     * Does nothing until the adapter has created or restored the chats fragment, because the
     * adapter is what assigns mMessageChatsFragment.
     */
    public void showMessagesFragment() {
        if (mViewPager != null && mMessageChatsFragment != null) {
            // If the chat page is already showing, its list scrolls up. Otherwise the pager
            // switches to page 0 without animation and leaves the list where it was.
            if (mViewPager.getCurrentItem() == 0) {
                mMessageChatsFragment.jumpToListHead();
            } else {
                mViewPager.setCurrentItem(0, false);
            }
        }
    }

    private void pageSelected(int position) {
        // Page 0 gets the add button back with its popup listener. Any other page hides only the
        // right view and leaves the title as it is.
        if (position == 0) {
            setTitleBarRightViewDefault();
        } else {
            mTitleBar.setRightViewIsGone();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar_messages);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                MessageChatsActivity.this.finish();
            }
        });
        // setTitleBarRightViewDefault, called next, sets the title visible again, so the title is
        // shown once this method returns.
        mTitleBar.setTitleViewIsGone();
        setTitleBarRightViewDefault();
    }

    /**
     * Runs at startup and again each time page 0 is selected, and registers a new click listener
     * on every call.
     */
    private void setTitleBarRightViewDefault() {
        mTitleBar.setTitleViewIsVisible();
        mTitleBar.setRightView(R.drawable.selector_ic_add);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                showPopWindow(mTitleBar.getRightView());
            }
        });
    }

    private void showPopWindow(TextView rightView) {
        final DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), rightView);
        // Turns off the builder's own anchor-click trigger, so the popup opens only from the title
        // bar listener.
        droppyBuilder.triggerOnAnchorClick(false);
        // Adds two items with white text at size 14, separated by a divider inset 10dp on the left
        // and right. The click handler below maps id 0 to the first item and id 1 to the second.
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_78), R.drawable.message_pop_unread_icon, "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_617), R.drawable.message_pop_add_friend_icon, "#ffffff", 14));
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                if (id == 0) {
                    // Marks all messages of the logged-in account as read. No callback is passed,
                    // so the result is not observed here.
                    MessagingController.getInstance().setReadedAll(getLoginAccount(), 0, null);
                } else if (id == 1) {
                    AddFriendActivity.launch(getActivity());
                }
            }
        });

        DroppyMenuPopup droppyMenu = droppyBuilder.build();
        // Shown with offsets of 10dp and 0 relative to the right view it is anchored to.
        droppyMenu.show(ScreenUtils.dp2px(getContext(), 10), 0);
    }

    /**
     * Declared as a non-static inner class so it can store the fragments it creates in the
     * activity's fields. As a state adapter, it saves and restores fragment state through the
     * FragmentManager.
     */
    public class MessageFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * There are two titles, so getCount is 2 and only positions 0 and 1 are valid; any other
         * position would throw in getPageTitle.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_683), PetStringUtil.getString(R.string.pet_text_162)};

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
            // After a state restore, the FragmentManager returns the existing fragment without
            // calling getItem, so the chats fragment is captured again here. For a fresh page,
            // getItem has already set the field.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof MessageChatsFragment) {
                mMessageChatsFragment = (MessageChatsFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                // Reuses the cached instance when one exists, so repeated calls for the same
                // position return the same fragment.
                if (mMessageChatsFragment == null) {
                    mMessageChatsFragment = MessageChatsFragment.newInstance();
                }
                fragment = mMessageChatsFragment;
            } else {
                if (mMessageContactFragment == null) {
                    mMessageContactFragment = MessageContactFragment.newInstance();
                }
                fragment = mMessageContactFragment;
            }
            return fragment;
        }
    }

    private void initTipView() {
        // Both conditions must hold: the first-open flag under this key is still true, and the
        // device needs the notice.
        if (ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")
                && DeviceUtils.isNeedNotice(getContext())) {
            // The flag is cleared before the dialog is shown, so later creations of this activity
            // skip the prompt even if this sheet is dismissed at once.
            ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
            showOpenNoticeDialog();
        }
    }

    /**
     * 展示开启消息通知的弹窗
     */
    public void showOpenNoticeDialog() {
        // Uses the base class's runOnUiThread overload, which takes 200 as a second argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The brand text is parsed as HTML, so markup in those string resources is
                // rendered, and touches outside the sheet do not dismiss it.
                CharSequence charSequence  = Html.fromHtml(getNoticeString());
                CustomBottomView.Builder builder = CustomBottomView.createBuilder(getContext(), getSupportFragmentManager())
                        .setContent(charSequence)
                        .setCancelableOnTouchOutside(false);
                builder.show();
            }
        }, 200);
    }

    private String getNoticeString() {
        // Stays empty when no listed brand matches. The checks run in order and the first match
        // wins; for example, a device reported as Huawei gets the Huawei text even if a later
        // check would also pass.
        String contentStr = "";
        if (DeviceUtils.isXiaomiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if (DeviceUtils.isHuaweiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if (DeviceUtils.isLenovoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if (DeviceUtils.isVivoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if (DeviceUtils.isCoolpadBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if (DeviceUtils.isSamsungBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if (DeviceUtils.isSmartisanBrand(getContext())) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if (DeviceUtils.isMeizuBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if (DeviceUtils.isOppoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return contentStr;
    }
}
