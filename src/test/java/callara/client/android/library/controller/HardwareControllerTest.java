package callara.client.android.library.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The smart device controllers against the stand-in server: binding a collar and a bowl to a pet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class HardwareControllerTest {

    /** Gives the account a pet on the server, as adding a pet there leaves it in the user's info. */
    private static long addPet(Account account, long petId) {
        StubServer.User user = StubServer.get().user(account.getUid());
        JsonArray pets = user.info.has("pets") ? user.info.getAsJsonArray("pets") : new JsonArray();
        JsonObject pet = new JsonObject();
        pet.addProperty("id", petId);
        pet.addProperty("name", "pet" + petId);
        pets.add(pet);
        user.info.add("pets", pets);
        return petId;
    }

    private static PetBean find(PetListBean list, long petId) {
        for (PetBean pet : list.pets) {
            if (pet.id == petId) {
                return pet;
            }
        }
        return null;
    }

    @Test
    public void boundCollarShowsOnThePetAndWalksByBluetooth() throws Exception {
        Account owner = SocialTestSupport.register();
        long petId = addPet(owner, owner.getUid() * 10 + 1);

        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(owner, "860000000000001", "13800000000", 1, petId, bound);
        assertNotNull(bound.get().mac);

        SocialTestSupport.Result<PetListBean> pets = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getDevicePetList(owner, pets);
        PetBean pet = find(pets.get(), petId);
        assertEquals(bound.next.mac, pet.deviceInfo.mac);
        assertEquals(1, pet.deviceInfo.onlineStatus);

        SocialTestSupport.Result<Boolean> open = new SocialTestSupport.Result<>();
        HardwareController.getInstance().openBluetooth(owner, Collections.singletonList(petId), open);
        open.get();
        assertTrue(HardwarePreferencesStore.getBlueWalkEnableByPetId(owner, petId));

        // power saving on (bit 3) next to the three notices: kept by the server for the next read
        SocialTestSupport.Result<Boolean> notice = new SocialTestSupport.Result<>();
        HardwareController.getInstance().setNotice(owner, 0xF, notice);
        notice.get();
        owner.setHardwareNoticeSetting(0);
        SocialTestSupport.Result<SettingNoticeBean> read = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getNotice(owner, read);
        read.get();
        assertEquals(0xF, owner.getHardwareNoticeSetting());

        // the same collar can't go on a second pet, nor on a pet of someone else
        long other = addPet(owner, petId + 1);
        SocialTestSupport.Result<DeviceInfoBean> twice = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(owner, "860000000000001", "13800000000", 1, other, twice);
        assertEquals(300, twice.await().error.getCode());
        Account stranger = SocialTestSupport.register();
        SocialTestSupport.Result<DeviceInfoBean> notHis = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(stranger, "860000000000002", "13800000001", 1, other, notHis);
        assertEquals(300, notHis.await().error.getCode());
    }

    @Test
    public void bowlRecordsBecomeDailyConsumptionUntilUnbound() throws Exception {
        Account owner = SocialTestSupport.register();
        long petId = addPet(owner, owner.getUid() * 10 + 2);

        SocialTestSupport.Result<BowlInfo> bound = new SocialTestSupport.Result<>();
        BowlController.getInstance().bind(owner, petId, "bowl-" + petId, bound);
        assertEquals("bowl-" + petId, bound.get().id);

        // two meals on 2026-03-05 (30 g and 45 g) and one the day after (20 g), as the bowl gives them
        BowlController.getInstance().saveRecordToFile(owner, bound.next.id, "01", "001A03050800001E", null);
        BowlController.getInstance().saveRecordToFile(owner, bound.next.id, "01", "011A03051200002D", null);
        BowlController.getInstance().saveRecordToFile(owner, bound.next.id, "01", "021A030608000014", null);
        SocialTestSupport.Result<Boolean> uploaded = new SocialTestSupport.Result<>();
        BowlController.getInstance().bowlUploadRecords(owner, uploaded);
        uploaded.get();

        SocialTestSupport.Result<BowlDailyStatisticListBean> daily = new SocialTestSupport.Result<>();
        BowlController.getInstance().getDailyStatistics(owner, petId, daily);
        assertEquals(2, daily.get().statistics.size());
        assertEquals(75, daily.next.statistics.get(0).consumption);
        assertEquals(20, daily.next.statistics.get(1).consumption);

        SocialTestSupport.Result<BowlFeedGuideBean> guide = new SocialTestSupport.Result<>();
        BowlController.getInstance().getFeedGuide(owner, petId, guide);
        assertEquals(47, guide.get().averageConsumption);

        // the file was emptied: a second upload sends nothing more
        SocialTestSupport.Result<Boolean> again = new SocialTestSupport.Result<>();
        BowlController.getInstance().bowlUploadRecords(owner, again);
        again.get();
        SocialTestSupport.Result<BowlDailyStatisticListBean> same = new SocialTestSupport.Result<>();
        BowlController.getInstance().getDailyStatistics(owner, petId, same);
        assertEquals(75, same.get().statistics.get(0).consumption);

        SocialTestSupport.Result<Boolean> unbound = new SocialTestSupport.Result<>();
        BowlController.getInstance().cancelBind(owner, petId, unbound);
        unbound.get();
        SocialTestSupport.Result<PetListBean> pets = new SocialTestSupport.Result<>();
        BowlController.getInstance().getDevicePetList(owner, pets);
        assertNull(find(pets.get(), petId).bowlInfo);
    }

    @Test
    public void bowlSettingDecidesTheWeightUnit() throws Exception {
        Account owner = SocialTestSupport.register();
        assertTrue(BowlController.getInstance().isPram(owner));
        SocialTestSupport.Result<Boolean> set = new SocialTestSupport.Result<>();
        BowlController.getInstance().setSetting(owner, 0b010, set); // pounds
        set.get();
        assertFalse(BowlController.getInstance().isPram(owner));
    }
}
