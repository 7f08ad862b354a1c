/*
 * Runs one share through ShareController against StubServer, end to end. An author uploads a photo
 * file, and the share must appear in his list. A second user likes and reviews it, and the detail
 * and review list must reflect that. Finally the second user is refused deletion. Each call blocks
 * on a SocialTestSupport.Result, and the ShareBean taken from the listing is reused for the like,
 * review and delete calls.
 */
package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetUserSharesBean;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ShareController against the stand-in server: publish a share, list it, like it and review it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ShareControllerTest {

    @Test
    public void publishedShareIsListedLikedAndReviewed() throws Exception {
        Account author = SocialTestSupport.register();
        // addShare takes a file path, so a small file is written to the app's cache dir first.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(author, null, 0, photo.getPath(), null, "my cat", 1, false, 0, null, added);
        long shareId = added.get().shareInfo.id;

        SocialTestSupport.Result<GetUserSharesBean> list = new SocialTestSupport.Result<>();
        ShareController.getInstance().getUserShares(author, false, author.getUid(), 0, 20, list);
        // The fresh author has only this share, so it must be the first entry.
        assertEquals(shareId, list.get().shares.get(0).id);
        assertEquals("my cat", list.next.shares.get(0).content);

        Account fan = SocialTestSupport.register();
        ShareBean share = list.next.shares.get(0);
        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        ShareController.getInstance().likeShare(fan, share, like);
        assertTrue(like.get());
        SocialTestSupport.Result<IdBean> review = new SocialTestSupport.Result<>();
        ShareController.getInstance().reviewShare(fan, share, 1, null, "nice", review);
        review.get();

        SocialTestSupport.Result<ShareBean> detail = new SocialTestSupport.Result<>();
        ShareController.getInstance().getShareDetail(fan, false, shareId, detail);
        // Read as the fan: likeNum counts his single like, and isLike reports that the viewer has
        // liked it.
        assertEquals(1, detail.get().likeNum);
        assertTrue(detail.next.isLike());
        SocialTestSupport.Result<GetShareReviewsBean> reviews = new SocialTestSupport.Result<>();
        // Reviews are read as the author, so the reviewer's uid must come from the review itself.
        ShareController.getInstance().getShareReviews(author, false, shareId, 1, 20, reviews);
        assertEquals("nice", reviews.get().reviews.get(0).content);
        assertEquals(fan.getUid(), reviews.next.reviews.get(0).user.uid);

        // only the author may delete his share
        SocialTestSupport.Result<Boolean> delete = new SocialTestSupport.Result<>();
        ShareController.getInstance().deleteShare(fan, share, delete);
        // Uses await() because an error is expected. 6102 is the code the server returns when
        // someone other than the author deletes.
        assertEquals(6102, delete.await().error.getCode());
    }
}
