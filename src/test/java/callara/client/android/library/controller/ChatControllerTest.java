/*
 * Robolectric tests that run ChatController against a stub server started once for the class, each
 * test registering its own account. Every call gets a Result, and the test reads the answer after
 * await, as next on success or error on failure. Server state is changed directly through
 * MessagingEndpoints, and later assertions are made relative to it.
 */
package callara.client.android.library.controller;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;

import stubserver.MessagingEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static callara.client.android.library.controller.SocialTestSupport.newMobile;
import static callara.client.android.library.controller.SocialTestSupport.register;

/**
 * ChatController's server calls: the chat backgrounds page by page, choosing one for a chat, and
 * the place search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ChatControllerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Account login() throws Exception {
        // A new mobile number for each call gives each test its own account.
        return register(newMobile(), "secret1");
    }

    @Test
    public void backgroundsComePageByPageAndTheChosenOneIsKept() throws Exception {
        Account account = login();
        MessagingEndpoints server = MessagingEndpoints.get();
        Result<GetChatBackGroundListBean> before = new Result<>();
        ChatController.getInstance().getChatBackgroundList(account, 1, 100, false, before);
        // The count taken before adding lets the checks hold whatever backgrounds the server
        // already offers.
        int offered = before.await().next.count;
        long first = server.addChatBackground("http://pic/1s", "http://pic/1");
        server.addChatBackground("http://pic/2s", "http://pic/2");
        server.addChatBackground("http://pic/3s", "http://pic/3");

        Result<GetChatBackGroundListBean> page = new Result<>();
        // Asking one page two short of the new total, e.g. 5 offered give page size 7, count 8 and
        // 7 items, shows that count is the total, not the page length.
        ChatController.getInstance().getChatBackgroundList(account, 1, offered + 2, false, page);
        assertEquals(offered + 3, page.await().next.count);
        assertEquals(offered + 2, page.next.backgrounds.size());

        Result<Boolean> use = new Result<>();
        // 4242 is the chat the choice is stored for, per user, as usedBackground reads it back.
        ChatController.getInstance().useChatBackground(account, 4242, first, use);
        assertTrue(String.valueOf(use.await().error), use.next);
        assertEquals(Long.valueOf(first), server.usedBackground(account.getUid(), 4242));

        Result<Boolean> unknown = new Result<>();
        // An id the server does not know must give an error and leave the earlier choice in place.
        ChatController.getInstance().useChatBackground(account, 4242, 987654321L, unknown);
        assertNotNull(unknown.await().error);
        assertEquals(Long.valueOf(first), server.usedBackground(account.getUid(), 4242));
    }

    @Test
    public void placeSearchMatchesNameOrAddress() throws Exception {
        Account account = login();
        // The nanoTime suffix keeps the term unique, so places added by other runs don't match.
        String river = "Riverside" + System.nanoTime();
        MessagingEndpoints.get().addPlace(river + " Pet Park", "1 River Road");
        MessagingEndpoints.get().addPlace("Corner Vet", "9 " + river + " Street");
        MessagingEndpoints.get().addPlace("Hill Cafe", "3 Hill Lane");
        Result<GetPOIListBean> found = new Result<>();
        ChatController.getInstance().searchPOI(account, river, 1, 20, found);
        // Two of the three places match, one by name and one by address; the Hill place matches
        // neither.
        assertEquals(2, found.await().next.count);
        // The name match must be listed first.
        assertEquals(river + " Pet Park", found.next.placeList.get(0).name);
    }
}
