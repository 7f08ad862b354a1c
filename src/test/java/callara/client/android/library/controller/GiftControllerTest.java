/*
 * Follows one gift from the sender's gift list to the receiver's records and fan rank, then hits
 * the gift's daily limit. The gift is added to the server with a charm value of 5 and a daily send
 * count of 3. Sending 2 gives 10 charm, and that total shows in the receive list and in the fans
 * rank. A second send of 2 would make 4 that day, so the server refuses it with code 300.
 */
package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** GiftController against the stand-in server: sending a gift and finding it with the receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class GiftControllerTest {

    @Test
    public void sentGiftReachesTheReceiverUpToTheDailyLimit() throws Exception {
        Account receiver = SocialTestSupport.register();
        Account sender = SocialTestSupport.register();
        // These values set every number checked below: 2 sent at 5 charm each gives 10, and a cap
        // of 3 a day makes a later send of 2 too many.
        long giftId = SocialEndpoints.get().addGift(SocialEndpoints.o("giftName", "g", "charmValue", 5, "sendDailyCount", 3));

        SocialTestSupport.Result<GiftListBean> gifts = new SocialTestSupport.Result<>();
        // Page size 100 is large enough that the gift just added shows as the last entry, since
        // other tests' gifts share the same server.
        GiftController.getInstance().giftList(sender, false, 1, 100, gifts);
        assertEquals(giftId, gifts.get().gifts.get(gifts.next.gifts.size() - 1).giftId);

        SocialTestSupport.Result<GiftSendBean> sent = new SocialTestSupport.Result<>();
        GiftController.getInstance().sendGift(sender, receiver.getUid(), 2, giftId, sent);
        // hadSendCount counts what this sender has given today, so it equals the 2 of this first
        // send.
        assertEquals(2, sent.get().hadSendCount);
        assertEquals(10, sent.next.charmValue);

        SocialTestSupport.Result<GiftReceiveListBean> receives = new SocialTestSupport.Result<>();
        // The receiver reads its own records by passing its own uid; only one sender has given to
        // this fresh account, so count is 1.
        GiftController.getInstance().receives(receiver, false, receiver.getUid(), 1, 10, receives);
        assertEquals(1, receives.get().count);
        assertEquals(sender.getUid(), receives.next.receives.get(0).user.uid);
        assertEquals(2, receives.next.receives.get(0).gift.giftCount);

        SocialTestSupport.Result<GiftFansRankListBean> fans = new SocialTestSupport.Result<>();
        GiftController.getInstance().fansRank(receiver, false, receiver.getUid(), 1, 10, fans);
        // The fans rank reports charm as a string, so the 10 from 2 × 5 is compared as "10".
        assertEquals("10", fans.get().sendCharmValue);
        assertEquals(sender.getUid(), fans.next.ranks.get(0).user.uid);

        // two more would pass the three a day this gift allows
        SocialTestSupport.Result<GiftSendBean> tooMany = new SocialTestSupport.Result<>();
        GiftController.getInstance().sendGift(sender, receiver.getUid(), 2, giftId, tooMany);
        assertNotNull(tooMany.await().error);
        // await() has already filled the Result, so its error field is read directly here.
        assertEquals(300, tooMany.error.getCode());
    }
}
