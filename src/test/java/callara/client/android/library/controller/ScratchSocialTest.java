package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.store.remote.HttpFaceStore;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.store.remote.HttpShareStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SocialEndpoints;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ScratchSocialTest {
    @Test
    public void all() throws Exception {
        Account a = SocialTestSupport.register();
        Account b = SocialTestSupport.register();
        HttpShareStore sa = a.getHttpStoreManager().getStore(HttpShareStore.class), sb = b.getHttpStoreManager().getStore(HttpShareStore.class);
        long id = sa.addShare("", 5, "http://x/1.jpg", "c1", 1, 2, "addr", 1, null, 0, 0).shareInfo.id;
        sa.addShare("", 5, "http://x/2.jpg", "c2", 1, 2, "addr", 1, null, 0, 0);
        System.out.println("DBG uid=" + a.getUid() + " id=" + id + " n=" + sa.userShares("", a.getUid(), 0, 10).shares.size() + " info.uid=" + sa.getShareInfo("", id).user.uid);
        assertEquals(2, sa.userShares("", a.getUid(), 0, 1).count);
        long t = sa.userShares("", a.getUid(), 0, 1).time;
        assertEquals(id, sa.userShares("", a.getUid(), t, 10).shares.get(0).id);
        assertEquals(2, sa.petShares("", 5, 0, 10).shares.size());
        assertTrue(sb.likeShare("", id));
        assertEquals(1, sb.reviewShare("", id, 1, 0, "hi").id > 0 ? 1 : 0);
        assertEquals(1, sb.getShareInfo("", id).likeNum);
        assertEquals(1, sa.getLikeUsers("", a.getUid(), 0, 10).likes.size());
        assertEquals(1, sa.getUserLikesMessage("", 0, 10).likes.size());
        assertEquals(1, sb.getShareReviews("", id, 1, 10).count);
        assertEquals(a.getUid(), sb.getStarPetList("", 10, 1).starPets.get(0).user.uid);
        assertFalse(sb.getNewComerPetList("", 10, 0).newPets.isEmpty());
        assertFalse(sb.getRecommendUserList("", 1, 10, 0, 0, 0, 0, 0, 0, 0).recommends.isEmpty());
        sa.getFriendsLikePetList("", 10, 1);
        sa.getTagList("");
        assertTrue(sb.ignoreShare("", id));
        assertEquals(1, sb.userShares("", a.getUid(), 0, 10).shares.size());
        try { sb.deleteShare("", id); fail(); } catch (callara.client.android.exception.ClientException e) { assertEquals(6102, e.getCode()); }
        assertTrue(sa.deleteShare("", id));
        try { sa.getShareInfo("", id); fail(); } catch (callara.client.android.exception.ClientException e) { assertEquals(6103, e.getCode()); }

        HttpMomentsStore m = a.getHttpStoreManager().getStore(HttpMomentsStore.class);
        long c = SocialEndpoints.get().addCircle("c", null, null);
        assertTrue(m.joinMoments("", c));
        assertEquals(1, m.getMomentsDetail("", c).memberCount);
        m.getMomentsHomePageList("");
        ImageUrlBean img = new ImageUrlBean(); img.image = "http://x/i.jpg"; img.size = "1,2";
        List<ImageUrlBean> imgs = new ArrayList<>(Arrays.asList(img));
        long p = m.publishPost("", c, "hello", imgs).id;
        long r = m.reviewMomentsPost("", p, imgs, "rev").id;
        long rp = m.replyMomentsPost("", p, r, 1, 0, 0, "rep").id;
        assertEquals("http://x/i.jpg", m.getMomentsPostReviewInfo("", r, p).review.imageUrls.get(0).image);
        assertEquals(1, m.getPostReviewReplyList("", r, 10, 0).count);
        assertTrue(m.deleteMomentsPostReply("", rp));
        assertTrue(m.deleteMomentsPostReview("", r));
        assertTrue(m.deleteMomentsPost("", p));
        assertTrue(m.quitMoments("", c));

        HttpFaceStore f = a.getHttpStoreManager().getStore(HttpFaceStore.class);
        long f1 = SocialEndpoints.get().addFacePack(SocialEndpoints.o("name", "f1", "gold", 0));
        long f2 = SocialEndpoints.get().addFacePack(SocialEndpoints.o("name", "f2", "gold", 0));
        assertTrue(f.buyFace("", f1)); assertTrue(f.buyFace("", f2));
        assertEquals(f2, f.getUseFaceList("").useList.get(0).id);
        assertTrue(f.sequenceFace("", Arrays.asList(f1, f2)));
        assertEquals(f1, f.getUseFaceList("").useList.get(0).id);
        assertEquals(1, f.getFaceDetail("", f1).mapsInfo.buyStatus);
        assertFalse(f.faceCenterList("", 10, 1).maps.isEmpty());
        assertTrue(f.deleteFace("", f1));
        assertEquals(1, f.getFaceBuyList("", 10, 1).buyRecords.size());
    }
}
