/*
 * Checks FaceController's purchase rules against the SocialEndpoints server. Two sticker packs are
 * added there, one priced at 0 gold and one at 30. The free pack's detail is fetched and its
 * FaceBean is bought, and the pack then shows as the only record in the account's buy list. Buying
 * the priced pack by id alone is answered with error code 300.
 */
package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.http.bean.FaceBuyListBean;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** FaceController against the stand-in server: a free sticker pack is had, a paid one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class FaceControllerTest {

    @Test
    public void freePackIsBoughtAndPaidPackIsRefused() throws Exception {
        Account account = SocialTestSupport.register();
        // Each pack gets a fresh id from the server, and the tests compare against these ids and
        // never against fixed numbers.
        long free = SocialEndpoints.get().addFacePack(SocialEndpoints.o("name", "f", "gold", 0, "downloadUrl", "http://127.0.0.1/f.zip"));
        long paid = SocialEndpoints.get().addFacePack(SocialEndpoints.o("name", "p", "gold", 30, "downloadUrl", "http://127.0.0.1/p.zip"));

        SocialTestSupport.Result<FaceDetailBean> detail = new SocialTestSupport.Result<>();
        FaceController.getInstance().getFaceDetail(account, false, free, detail);
        // The FaceBean passed to buyFace is the one the detail call returned, so the purchase uses
        // the pack as the server describes it.
        FaceBean face = detail.get().mapsInfo;
        SocialTestSupport.Result<Boolean> buy = new SocialTestSupport.Result<>();
        FaceController.getInstance().buyFace(account, face, buy);
        assertTrue(buy.get());

        SocialTestSupport.Result<FaceBuyListBean> bought = new SocialTestSupport.Result<>();
        // Asks for page 1 with 20 records; a newly registered account has bought only the free
        // pack, so exactly one record is expected.
        FaceController.getInstance().getFaceBuyList(account, false, 1, 20, bought);
        assertEquals(1, bought.get().buyRecords.size());
        // next is read after get() has filled it, so it gives the same FaceBuyListBean again
        // without waiting a second time.
        assertEquals(free, bought.next.buyRecords.get(0).id);

        // Only the id is set on this bean, and the refusal is expected to come from the price the
        // server holds for that id.
        FaceBean paidFace = new FaceBean();
        paidFace.id = paid;
        SocialTestSupport.Result<Boolean> refused = new SocialTestSupport.Result<>();
        FaceController.getInstance().buyFace(account, paidFace, refused);
        // A refused purchase reaches the callback as an error with code 300, and never as false.
        assertEquals(300, refused.await().error.getCode());
    }
}
