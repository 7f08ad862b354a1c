/*
 * Checks the data behind the share rank, likes, user list, circle and gift rank screens. It calls
 * ShareController, UserController, MomentsController and GiftController against StubServer.
 * SocialEndpoints seeds circles and gifts directly on the server, and SocialTestSupport registers
 * fresh users and switches the acting account. Each test blocks on a Result per call. Ordering
 * checks are written to hold even when shares from other tests share the ranking.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the share rank, likes, users list and circle screens load, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class SocialScreensDataTest {

    private static ShareBean publish(Account author, String content) throws Exception {
        // Names the file after the content, so two shares published in one test never write to the
        // same file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), content + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(author, null, 0, photo.getPath(), null, content, 1, false, 0, null, added);
        // Returns a bean carrying only the id, which is all that likeShare and the id comparisons
        // below use.
        ShareBean share = new ShareBean();
        share.id = added.get().shareInfo.id;
        return share;
    }

    @Test
    public void dayRankPutsTheMostLikedShareFirstAndLikesListShowsTheLiker() throws Exception {
        Account author = SocialTestSupport.register();
        ShareBean plain = publish(author, "plain");
        ShareBean liked = publish(author, "liked");
        Account fan = SocialTestSupport.register();
        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        ShareController.getInstance().likeShare(fan, liked, like);
        like.get();

        SocialTestSupport.Result<DayRankListBean> rank = new SocialTestSupport.Result<>();
        ShareController.getInstance().getDayRankList(fan, false, 0, rank);
        // Most likes first: the liked share comes before the plain one, and no share follows one
        // with fewer likes.
        int likedAt = -1, plainAt = -1;
        // Each share's index is recorded as it is met. The assertion also checks that likeNum
        // never rises down the list, so other tests' shares in the ranking do not matter.
        for (int i = 0; i < rank.get().shares.size(); i++) {
            ShareBean share = rank.next.shares.get(i);
            likedAt = share.id == liked.id ? i : likedAt;
            plainAt = share.id == plain.id ? i : plainAt;
            assertTrue(i == 0 || rank.next.shares.get(i - 1).likeNum >= share.likeNum);
        }
        // likedAt must be found, and plainAt stays -1 if the plain share is missing, which fails
        // this check too.
        assertTrue(likedAt >= 0 && likedAt < plainAt);

        SocialTestSupport.Result<GetShareLikesBean> likes = new SocialTestSupport.Result<>();
        ShareController.getInstance().getShareLikes(author, false, liked.id, 0, 20, likes);
        assertEquals(1, likes.get().count);
        assertEquals(fan.getUid(), likes.next.likes.get(0).user.uid);
    }

    @Test
    public void followingMakesAFanAndFollowingBackMakesFriends() throws Exception {
        Account star = SocialTestSupport.register();
        Account fan = SocialTestSupport.register();
        UserBean starUser = new UserBean();
        starUser.uid = star.getUid();
        SocialTestSupport.Result<Boolean> follow = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(fan, starUser, follow);
        // await() only waits for the follow to finish; its Boolean result is not checked.
        follow.await();

        SocialTestSupport.Result<GetUserAttentionsBean> fans = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserList(fan, 1, star.getUid(), 0, 1, 20, fans);
        assertEquals(fan.getUid(), fans.get().attentions.get(0).user.uid);
        SocialTestSupport.Result<GetUserAttentionsBean> friends = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserList(fan, 2, star.getUid(), 0, 1, 20, friends);
        // A one-way follow puts the fan in the star's type-1 list but leaves the type-2 list
        // empty.
        assertEquals(0, friends.get().count);

        // The star must be the acting account to follow back, so he is switched in before
        // addFriend.
        star = SocialTestSupport.switchTo(star);
        UserBean fanUser = new UserBean();
        fanUser.uid = fan.getUid();
        SocialTestSupport.Result<Boolean> back = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(star, fanUser, back);
        back.await();
        SocialTestSupport.Result<GetUserAttentionsBean> friendsNow = new SocialTestSupport.Result<>();
        // After both follows, the star's type-2 list holds the fan.
        UserController.getInstance().getUserList(star, 2, star.getUid(), 0, 1, 20, friendsNow);
        assertEquals(fan.getUid(), friendsNow.get().attentions.get(0).user.uid);
    }

    @Test
    public void postShowsInItsCircleAndItsReviewInThePostDetail() throws Exception {
        Account account = SocialTestSupport.register();
        // The circle is created directly on the server, since the client only posts into an
        // existing circle.
        long circleId = SocialEndpoints.get().addCircle("cats", null, null);
        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        MomentsController.getInstance().publicPost(account, circleId, "my first post", new LinkedList<Uri>(), post);
        long postId = post.get().id;
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, "welcome", review);
        review.get();

        SocialTestSupport.Result<GetMomentsPostListBean> posts = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostList(account, false, circleId, 1, 0, 20, posts);
        assertEquals("my first post", posts.get().posts.get(0).content);
        // The post list's reviewCount includes the one review made above.
        assertEquals(1, posts.next.posts.get(0).reviewCount);
        SocialTestSupport.Result<GetMomentsPostReviewListBean> reviews = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostReviewList(account, false, postId, 0, 0, 20, reviews);
        assertEquals("welcome", reviews.get().reviews.get(0).content);
        assertEquals(1, reviews.next.reviews.get(0).cell);
    }

    @Test
    public void aSentGiftRanksTheReceiverByCharmAndTheSenderByPride() throws Exception {
        Account receiver = SocialTestSupport.register();
        Account sender = SocialTestSupport.register();
        // One gift worth 100000 charm with sendDailyCount 0 is added straight on the server for
        // this test.
        long giftId = SocialEndpoints.get().addGift(SocialEndpoints.o("giftName", "bone", "charmValue", 100000, "sendDailyCount", 0));
        SocialTestSupport.Result<GiftSendBean> sent = new SocialTestSupport.Result<>();
        GiftController.getInstance().sendGift(sender, receiver.getUid(), 1, giftId, sent);
        sent.get();

        SocialTestSupport.Result<GiftRankListBean> charm = new SocialTestSupport.Result<>();
        GiftController.getInstance().charmRank(sender, false, 1, 1, 10, charm);
        assertEquals(receiver.getUid(), charm.get().ranks.get(0).user.uid);
        // A single gift sent gives the receiver exactly the gift's charmValue.
        assertEquals(100000, charm.next.ranks.get(0).charmValue);
        SocialTestSupport.Result<GiftRankListBean> pride = new SocialTestSupport.Result<>();
        GiftController.getInstance().prideRank(sender, false, 2, 1, 10, pride);
        assertEquals(sender.getUid(), pride.get().ranks.get(0).user.uid);
        // myRank is the requesting sender's own place in the pride ranking, here first.
        assertEquals(1, pride.next.myRank);
    }
}
