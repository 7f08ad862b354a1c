/*
 * Exercises PictureController, UploadController, ResourceController and SettingController against
 * StubServer, with stickers and themes seeded through ResourceEndpoints. One test follows a
 * picture from a saved bitmap through upload and download to a circular crop; the others seed a
 * sticker group or two themes and read them back through the app's calls. Each test registers its
 * own account, so its own purchases stay apart from other tests'.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.http.bean.StickerGroupInfoBean;

import java.io.File;
import java.nio.file.Files;

import stubserver.ResourceEndpoints;
import stubserver.SocialEndpoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PictureController, ResourceController and SettingController against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class PictureControllersTest {

    @Test
    public void savedPictureIsUploadedDownloadedAndCutRound() throws Exception {
        Account account = SocialTestSupport.register();
        // A 40 x 30 solid red bitmap; its smaller side, 30, is the size the circular crop must
        // come out at.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        SocialTestSupport.Result<File> saved = new SocialTestSupport.Result<>();
        // Saved with the flag true, after which the bitmap is expected to be recycled, as the next
        // assertion checks.
        PictureController.getInstance().savePicToFile(account, "p.png", bitmap, true, saved);
        File file = saved.get();
        assertTrue(bitmap.isRecycled());

        SocialTestSupport.Result<UploadFileResultBean> upload = new SocialTestSupport.Result<>();
        // The url returned by the upload is the only link from the saved file to the download,
        // whose bytes must equal the file's.
        UploadController.getInstance().uploadFile(account, 1, 0, file.getPath(), upload);
        SocialTestSupport.Result<File> downloaded = new SocialTestSupport.Result<>();
        PictureController.getInstance().downloadPic(account, upload.get().url, downloaded);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(downloaded.get().toPath()));

        SocialTestSupport.Result<Bitmap> round = new SocialTestSupport.Result<>();
        // The circular version of the 40 x 30 picture is square at the smaller side, 30 x 30.
        PictureController.getInstance().downloadPicToCircularBitmap(account, upload.next.url, round);
        assertEquals(30, round.get().getWidth());
        assertEquals(30, round.next.getHeight());
    }

    @Test
    public void stickerGroupsAreListedWithTheirStickers() throws Exception {
        Account account = SocialTestSupport.register();
        JsonArray stickers = new JsonArray();
        stickers.add(SocialEndpoints.o("icon", "http://127.0.0.1/s1.png", "image", "http://127.0.0.1/s1-big.png"));
        // addStickerGroup returns the new group's id, used below to fetch its details.
        long id = ResourceEndpoints.get().addStickerGroup("cats", "http://127.0.0.1/cats.png", "cat stickers", stickers);

        SocialTestSupport.Result<GetStickerGroupBean> groups = new SocialTestSupport.Result<>();
        ResourceController.getInstance().getStickerGroups(account, groups);
        // At least one rather than exactly one, because other tests may have added groups to the
        // same server.
        assertTrue(groups.get().categoryList.size() >= 1);
        SocialTestSupport.Result<StickerGroupInfoBean> info = new SocialTestSupport.Result<>();
        ResourceController.getInstance().getStickerGroupInfo(account, id, info);
        assertEquals("cats", info.get().name);
        assertEquals("http://127.0.0.1/s1-big.png", info.next.stickers.get(0).image);
    }

    @Test
    public void freeThemeIsHadAndPaidThemeNeedsCoins() throws Exception {
        Account account = SocialTestSupport.register();
        // A theme with consumeType 1 costing 0 and one with consumeType 2 costing 50; a new
        // account can have the first but not the second.
        long free = ResourceEndpoints.get().addTheme(SocialEndpoints.o("themeName", "free", "consumeType", 1, "consumeCount", 0));
        long paid = ResourceEndpoints.get().addTheme(SocialEndpoints.o("themeName", "paid", "consumeType", 2, "consumeCount", 50));

        SocialTestSupport.Result<ExchangeBean> had = new SocialTestSupport.Result<>();
        SettingController.getInstance().exchangeTheme(account, free, had);
        // The exchange reports the coin balance as a string, "0" for a new account after taking
        // the free theme.
        assertEquals("0", had.get().coin);
        SocialTestSupport.Result<GetThemeList> mine = new SocialTestSupport.Result<>();
        SettingController.getInstance().getMyThemeList(account, false, 0, 20, mine);
        // other tests' default themes are everyone's too: find this one wherever the list has it
        ThemeBean freeTheme = null;
        for (ThemeBean theme : mine.get().themes) {
            if (theme.themeId == free) {
                freeTheme = theme;
            }
        }
        // Status 1 marks the free theme as held; if the list lacked it, freeTheme stays null and
        // this line throws.
        assertEquals(1, freeTheme.status);
        for (ThemeBean theme : mine.next.themes) {
            assertTrue(theme.themeId != paid);
        }

        SocialTestSupport.Result<ExchangeBean> refused = new SocialTestSupport.Result<>();
        SettingController.getInstance().exchangeTheme(account, paid, refused);
        // The paid theme is refused with code 300 and never appears in the list checked above.
        assertEquals(300, refused.await().error.getCode());
    }
}
