/*
 * Two tests drive the social screens against a stub server. Helper accounts are seeded first, each
 * with a nickname and a share published at a given latitude and a fixed longitude; some of them
 * follow one another, and only then does the app sign up its own user. The first test reaches the
 * add-friend screen through the message screen's popup menu. It checks the recommended users and
 * follows Jon, then checks the nearby list by distance after a simulated GPS fix, then the user
 * search, and last the search among followed contacts. The second test checks the follows and fans
 * counts and lists reached from user spaces, and the chat-partner search started directly. The
 * helpers rows, row and count wait through until before returning views or data, so the steps that
 * follow act on loaded lists.
 */
package callara.client.android.petstar.ui.users;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.ui.main.ShowFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding friends, from the message screen's menu: the users recommended to follow, people nearby,
 * the user search; and the lists of whom a user follows and of his fans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class FriendsTest {

    /**
     * Registers a user, names him, and publishes a share carrying the given latitude at longitude
     * 121.47; the tests pick latitudes to set the distances in the nearby list.
     */
    private static Account user(String nickName, double lat) throws Exception {
        Account account = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(account, nickName, named);
        named.get();
        ClientLocation there = new ClientLocation();
        there.latitude = lat;
        there.longitude = 121.47;
        ShowFlow.publish(account, nickName + "'s cat", 0, there);
        return account;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(final RecyclerView list, final int count) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount() >= count;
            }
        });
        return ((CommonRcvAdapter<T>) list.getAdapter()).getData();
    }

    /**
     * Linear search by uid that returns -1 when the user is absent; the tests compare these
     * indexes to check order and check for -1 to prove a user is excluded.
     */
    private static int indexOf(List<? extends UserBean> users, long uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).uid == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gathers the TextViews themselves rather than their texts, so a caller can click one of them
     * or its parent.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row at this adapter position, once the list shows it. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // Scrolling first is what makes the layout manager create the row, since
        // findViewByPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLayoutManager().findViewByPosition(position) != null;
            }
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The space's count (follows or fans) once it shows this number. */
    private static TextView count(UserSpaceActivity space, final int id, final int number) throws Exception {
        final TextView count = (TextView) space.findViewById(id);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching on " " + number keeps, for example, 2 from matching a label that ends
                // in "12".
                return count.getText().toString().endsWith(" " + number);
            }
        });
        return count;
    }

    @Test
    public void recommendedUsersPeopleNearbyAndTheSearch() throws Exception {
        StubServer.start();
        // Jon is a little north of where I will be, Ivy farther; Ivy follows Jon
        final Account jon = user("Jon", 45.231);
        final Account ivy = user("Ivy", 45.30);
        SocialTestSupport.Result<Boolean> follow = new SocialTestSupport.Result<>();
        UserBean jonBean = new UserBean();
        jonBean.uid = jon.getUid();
        UserController.getInstance().addFriend(ivy, jonBean, follow);
        follow.get();
        // At latitude 40.0, Lee is more than 5 degrees from the fix, well away from both Jon and
        // Ivy.
        final Account lee = user("Lee", 40.0); // Lee, whom I will follow, follows Jon too
        SocialTestSupport.Result<Boolean> leeFollows = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(lee, jonBean, leeFollows);
        leeFollows.get();
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = AppFlow.signUp("Kim");
        final Account me = main.getLoginAccount();
        ShowFlow.avatar(me);
        UserBean leeBean = new UserBean();
        leeBean.uid = lee.getUid();
        SocialTestSupport.Result<Boolean> followLee = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(me, leeBean, followLee);
        followLee.get();
        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_messages).performClick();
        MessageChatsActivity messages = AppFlow.next(MessageChatsActivity.class);
        ((TitleBar) messages.findViewById(R.id.titleBar_messages)).getRightView().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<TextView> items = new java.util.ArrayList<>();
        // Clicking the parent of the menu's second text opens the add-friend screen, so the test
        // depends on the order of the menu's entries.
        texts(popup.getContentView(), items);
        ((View) items.get(1).getParent()).performClick();
        AddFriendActivity addFriend = AppFlow.next(AddFriendActivity.class);

        // the recommended users: not followed yet, first those whom my followed users follow; following Jon from his row
        final RecyclerView list = (RecyclerView) addFriend.findViewById(R.id.search_listview);
        List<UserBean> recommended = rows(list, 1);
        assertEquals(jon.getUid(), recommended.get(0).uid);
        assertEquals(-1, indexOf(recommended, lee.getUid()));
        // Adapter position 1 is clicked for the first recommended user because position 0 holds
        // the header row with the nearby and search entries used below.
        row(list, 1).findViewById(R.id.isAttention).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls my follows on the server until Jon's uid appears, proving the row's button
                // reached the server.
                return ShowFlow.follows(me, me.getUid()).contains(jon.getUid());
            }
        });

        // people nearby, once the phone knows where it is: Jon, then Ivy
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the nearby screen opens.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Thread.sleep(700);
        row(list, 0).findViewById(R.id.near_user_layout).performClick();
        NearUsersActivity nearby = AppFlow.next(NearUsersActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.23); // away from the other tests' users
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The fix is simulated only after the nearby screen has opened.
        shadowOf(lm).simulateLocation(here);
        final RecyclerView nearList = (RecyclerView) nearby.findViewById(R.id.recycler_view);
        rows(nearList, 2);
        // Pages through the nearby list until Jon is present, comes before Ivy, and has a distance
        // under 1000.
        ShowFlow.pagedUntil(nearList, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<NearUserBean> near = ((CommonRcvAdapter<NearUserBean>) nearList.getAdapter()).getData();
                return indexOf(near, jon.getUid()) >= 0 && indexOf(near, jon.getUid()) < indexOf(near, ivy.getUid())
                        && near.get(indexOf(near, jon.getUid())).distance < 1000;
            }
        });
        nearby.finish();

        // the user search: blank text is no search (the button stays "cancel"), a nickname finds him
        Thread.sleep(700);
        row(list, 0).findViewById(R.id.search_view).performClick();
        SearchUserActivity search = AppFlow.next(SearchUserActivity.class);
        // Three spaces count as blank text, so the button keeps its cancel label, pet_text_802.
        AppFlow.type(search, R.id.search_edit, "   ");
        assertEquals(PetStringUtil.getString(R.string.pet_text_802), ((TextView) search.findViewById(R.id.search_or_cancle_view)).getText().toString());
        AppFlow.type(search, R.id.search_edit, "ivy");
        search.findViewById(R.id.search_or_cancle_view).performClick();
        List<UserBean> found = rows((RecyclerView) search.findViewById(R.id.search_result_listview), 1);
        assertTrue(indexOf(found, ivy.getUid()) >= 0);
        // The lowercase query "ivy" finds Ivy but not Jon.
        assertEquals(-1, indexOf(found, jon.getUid()));
        search.finish();
        addFriend.finish();

        // the search among the users I follow, from the message screen's contacts: Jon, not Ivy
        ((ViewPager) messages.findViewById(R.id.view_pager_messages)).setCurrentItem(1);
        // A final alias, so the anonymous Callable can capture the message screen.
        final MessageChatsActivity chats = messages;
        // The contacts pager only exists after the outer pager has moved to page 1, so the test
        // waits for it before switching the inner page.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.findViewById(R.id.view_pager_contacts) != null;
            }
        });
        ((ViewPager) messages.findViewById(R.id.view_pager_contacts)).setCurrentItem(1);
        Thread.sleep(700);
        messages.findViewById(R.id.search_view).performClick();
        SearchUserByTypeActivity followed = AppFlow.next(SearchUserByTypeActivity.class);
        AppFlow.type(followed, R.id.search_edit, "ivy");
        final LoadingView noOne = (LoadingView) followed.findViewById(R.id.loadingView);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noOne.isNoData();
            }
        });
        AppFlow.type(followed, R.id.search_edit, "jon");
        List<UserBean> jons = rows((RecyclerView) followed.findViewById(R.id.search_result_listview), 1);
        assertEquals(jon.getUid(), jons.get(0).uid);
    }

    @Test
    public void whomAUserFollowsAndHisFans() throws Exception {
        StubServer.start();
        final Account jon = user("Jon", 45.231);
        final Account ivy = user("Ivy", 45.30);
        UserBean jonBean = new UserBean();
        jonBean.uid = jon.getUid();
        SocialTestSupport.Result<Boolean> follow = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(ivy, jonBean, follow);
        follow.get();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Lou");
        SocialTestSupport.Result<Boolean> mine = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(main.getLoginAccount(), jonBean, mine);
        mine.get();

        // my space's follow count: whom I follow; Jon's row opens his space, whose fans count lists his fans
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_head_layout).performClick();
        UserSpaceActivity mySpace = AppFlow.next(UserSpaceActivity.class);
        count(mySpace, R.id.attention_num, 1).performClick();
        UsersListActivity follows = AppFlow.next(UsersListActivity.class);
        RecyclerView followList = (RecyclerView) follows.findViewById(R.id.users_recycler_view);
        List<AttentionUserBean> followed = rows(followList, 1);
        // Each follows row wraps its user, so the uid is read through user.
        assertEquals(jon.getUid(), followed.get(0).user.uid);
        row(followList, 0).performClick();
        UserSpaceActivity jonsSpace = AppFlow.next(UserSpaceActivity.class);
        // Jon's space shows 2 fans, and clicking that count opens his fans list.
        count(jonsSpace, R.id.fans_num, 2).performClick();
        UsersListActivity fans = AppFlow.next(UsersListActivity.class);
        List<AttentionUserBean> fansOfJon = rows((RecyclerView) fans.findViewById(R.id.users_recycler_view), 2);
        assertEquals(2, fansOfJon.size());
        // his fans: Ivy and I
        long[] uids = {fansOfJon.get(0).user.uid, fansOfJon.get(1).user.uid};
        // Sorting makes the check independent of the list's order; it assumes uids grow with
        // registration, so Ivy, registered before my sign-up, comes first.
        java.util.Arrays.sort(uids);
        assertEquals(ivy.getUid(), uids[0]);
        assertEquals(main.getLoginAccount().getUid(), uids[1]);

        // the search of a given keyword for a chat partner (nothing in the app's code opens it: its own launch)
        SearchHttpAttentionUserActivity.launch(main, "ivy");
        SearchHttpAttentionUserActivity chatSearch = AppFlow.next(SearchHttpAttentionUserActivity.class);
        // Launched with the keyword "ivy", the search must list Ivy and leave out Jon.
        List<UserBean> ivys = rows((RecyclerView) chatSearch.findViewById(R.id.search_result_listview), 1);
        assertTrue(indexOf(ivys, ivy.getUid()) >= 0);
        assertEquals(-1, indexOf(ivys, jon.getUid()));
    }
}
