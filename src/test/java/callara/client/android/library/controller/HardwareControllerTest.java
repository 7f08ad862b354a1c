/*
 * Runs the device controllers for a collar and a bowl against StubServer and HardwareEndpoints.
 * Pets are written straight into the server's user info, because the controllers need a pet id
 * that the server knows. The collar tests bind a device, check that it appears on the pet, and
 * turn the reported steps, sleep and places into a day's health, step ranks and day lists. The
 * bowl tests save records to a local file and upload it. They then read the daily totals and feed
 * guide, unbind, and show that the weight unit follows the bowl setting. Pet ids come from the
 * account uid, so tests that share the server never reuse one.
 */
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

import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.utils.TimeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.HardwareEndpoints;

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
        // Changes the server's copy of the user directly; the JSON is edited in place, so no
        // request is needed for the pet to exist.
        StubServer.User user = StubServer.get().user(account.getUid());
        // A user with no pets yet gets a new array, which is then attached under "pets"; an
        // existing array is appended to.
        JsonArray pets = user.info.has("pets") ? user.info.getAsJsonArray("pets") : new JsonArray();
        JsonObject pet = new JsonObject();
        pet.addProperty("id", petId);
        pet.addProperty("name", "pet" + petId);
        pets.add(pet);
        user.info.add("pets", pets);
        return petId;
    }

    /**
     * Linear search by id; returns null when the pet is missing, so a caller that dereferences the
     * result fails at that point.
     */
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
        // uid × 10 + 1 gives an id that no other account's pets use; for example, uid 7 gives pet
        // 71.
        long petId = addPet(owner, owner.getUid() * 10 + 1);

        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        // The collar's identifiers are fixed, so the later bind of the same values to a second pet
        // must hit the rule that the collar is already bound.
        HardwareController.getInstance().deviceBind(owner, "860000000000001", "13800000000", 1, petId, bound);
        assertNotNull(bound.get().mac);

        SocialTestSupport.Result<PetListBean> pets = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getDevicePetList(owner, pets);
        PetBean pet = find(pets.get(), petId);
        assertEquals(bound.next.mac, pet.deviceInfo.mac);
        // A newly bound collar is reported online, with status 1.
        assertEquals(1, pet.deviceInfo.onlineStatus);

        SocialTestSupport.Result<Boolean> open = new SocialTestSupport.Result<>();
        HardwareController.getInstance().openBluetooth(owner, Collections.singletonList(petId), open);
        open.get();
        // Opening bluetooth for the pet is stored locally per pet, so the flag is read back from
        // HardwarePreferencesStore and not from the server.
        assertTrue(HardwarePreferencesStore.getBlueWalkEnableByPetId(owner, petId));

        // power saving on (bit 3) next to the three notices: kept by the server for the next read
        SocialTestSupport.Result<Boolean> notice = new SocialTestSupport.Result<>();
        // 0xF sets the low four bits.
        HardwareController.getInstance().setNotice(owner, 0xF, notice);
        notice.get();
        // The local value is reset to 0 first, so the 0xF read after getNotice can only have come
        // from the server.
        owner.setHardwareNoticeSetting(0);
        SocialTestSupport.Result<SettingNoticeBean> read = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getNotice(owner, read);
        read.get();
        assertEquals(0xF, owner.getHardwareNoticeSetting());

        // the same collar can't go on a second pet, nor on a pet of someone else
        long other = addPet(owner, petId + 1);
        SocialTestSupport.Result<DeviceInfoBean> twice = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(owner, "860000000000001", "13800000000", 1, other, twice);
        // The first device is already on petId, so binding it to the owner's second pet is refused
        // with code 300.
        assertEquals(300, twice.await().error.getCode());
        Account stranger = SocialTestSupport.register();
        SocialTestSupport.Result<DeviceInfoBean> notHis = new SocialTestSupport.Result<>();
        // A different device is used here, so the refusal comes from the pet belonging to the
        // owner and not from the device being taken.
        HardwareController.getInstance().deviceBind(stranger, "860000000000002", "13800000001", 1, other, notHis);
        assertEquals(300, notHis.await().error.getCode());
    }

    /**
     * Binds a collar whose first identifier is built from the pet id, so every pet gets its own
     * device; for example, pet 71 gives "86" + 1000000000071, which is "861000000000071".
     */
    private static long bindCollar(Account owner, long petId) throws Exception {
        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(owner, "86" + (1000000000000L + petId), "13800000000", 1, petId, bound);
        bound.get();
        return petId;
    }

    @Test
    public void aDaysHealthAndStepRankComeFromWhatTheCollarsReported() throws Exception {
        Account other = SocialTestSupport.register();
        long max = bindCollar(other, addPet(other, other.getUid() * 10 + 5));
        Account owner = SocialTestSupport.register();
        long rex = bindCollar(owner, addPet(owner, owner.getUid() * 10 + 6));
        long bo = bindCollar(owner, addPet(owner, owner.getUid() * 10 + 7));
        // day is three days back from today's day start, as TimeUtils computes it, so readings at
        // day - 1000 fall on the day before.
        long day = TimeUtils.getDayMills(System.currentTimeMillis()) - 3 * 24 * 3600 * 1000L;
        // Readings at day + 1000 and day + 2000 both fall on day, so rex totals 400 + 500 = 900
        // for it.
        HardwareEndpoints.get().collarSteps(rex, day + 1000, 400);
        HardwareEndpoints.get().collarSteps(rex, day + 2000, 500); // 900 that day
        HardwareEndpoints.get().collarSteps(max, day + 1000, 600);
        HardwareEndpoints.get().collarSteps(bo, day + 1000, 300);
        HardwareEndpoints.get().collarSteps(bo, day - 1000, 5000); // the day before
        // A one hour span, from day + 1 h to day + 2 h, flagged true; the deepSleep of 3600000 ms
        // checked below comes from it.
        HardwareEndpoints.get().collarSleep(rex, day + 3600 * 1000, day + 2 * 3600 * 1000, true);
        // bo's only place report is on the day before, so that day alone shows up in the track
        // days below.
        HardwareEndpoints.get().collarReport(bo, 31230000, 121470000, day - 1000);

        SocialTestSupport.Result<HealthManageBean> health = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getHealthManage(owner, rex, day + 5000, health);
        assertEquals(900, health.get().step);
        // On that day rex has 900, max 600 and bo 300, so rex ranks 1 among all collars, including
        // another owner's.
        assertEquals(1, health.next.rank);
        assertEquals(3600 * 1000L, health.next.deepSleep);
        assertEquals(3600 * 1000, health.next.currSleep);

        // ranked by the day's steps, a page at a time
        SocialTestSupport.Result<StepRankListBean> page1 = new SocialTestSupport.Result<>();
        // Page 1 of size 2 for day, with bo as the pet asking: rex (900) and max (600) fill the
        // page, while bo's own rank 3 and its 300 steps come in separate fields.
        HardwareController.getInstance().getStepRanks(owner, false, 1, 2, day, bo, page1);
        assertEquals(3, page1.get().count);
        assertEquals(3, page1.next.currentRank);
        assertEquals(300, page1.next.currentStep);
        assertEquals(rex, page1.next.ranks.get(0).pet.id);
        assertEquals(max, page1.next.ranks.get(1).pet.id);
        assertEquals(2, page1.next.ranks.get(1).rank);
        SocialTestSupport.Result<StepRankListBean> page2 = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getStepRanks(owner, false, 2, 2, day, bo, page2);
        // Page 2 holds only the third pet; the step value comes back as the string "300".
        assertEquals(1, page2.get().ranks.size());
        assertEquals("300", page2.next.ranks.get(0).step);

        // health days are the days with steps or sleep, track days those with a place
        SocialTestSupport.Result<List<Long>> healthDays = new SocialTestSupport.Result<>();
        // The range is passed as "start,end" in milliseconds, from the start of the day before up
        // to 1 ms before the day after day.
        HardwareController.getInstance().getPetHealthStatus(owner, bo, (day - 24 * 3600 * 1000L) + "," + (day + 24 * 3600 * 1000L - 1), healthDays);
        // bo has steps on day (300) and on the day before (5000), and the days come back newest
        // first.
        assertEquals(Arrays.asList(day, day - 24 * 3600 * 1000L), healthDays.get());
        SocialTestSupport.Result<List<Long>> trackDays = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getSportsHistory(owner, bo, (day - 24 * 3600 * 1000L) + "," + (day + 24 * 3600 * 1000L - 1), trackDays);
        assertEquals(Collections.singletonList(day - 24 * 3600 * 1000L), trackDays.get());

        // a pet without a collar has no health, nor someone else's pet
        long none = addPet(owner, owner.getUid() * 10 + 8);
        SocialTestSupport.Result<HealthManageBean> noCollar = new SocialTestSupport.Result<>();
        HardwareController.getInstance().getHealthManage(owner, none, day, noCollar);
        assertEquals(300, noCollar.await().error.getCode());
        SocialTestSupport.Result<HealthManageBean> notMine = new SocialTestSupport.Result<>();
        // max belongs to another account, so even though it has a collar, the owner gets code 300.
        HardwareController.getInstance().getHealthManage(owner, max, day, notMine);
        assertEquals(300, notMine.await().error.getCode());
    }

    @Test
    public void bowlRecordsBecomeDailyConsumptionUntilUnbound() throws Exception {
        Account owner = SocialTestSupport.register();
        long petId = addPet(owner, owner.getUid() * 10 + 2);

        SocialTestSupport.Result<BowlInfo> bound = new SocialTestSupport.Result<>();
        // The bowl's id is chosen by the caller, and bind returns that same id.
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
        // statistics list the days in order; the first day's two records total 75 and the second
        // day has 20.
        assertEquals(75, daily.next.statistics.get(0).consumption);
        assertEquals(20, daily.next.statistics.get(1).consumption);

        SocialTestSupport.Result<BowlFeedGuideBean> guide = new SocialTestSupport.Result<>();
        BowlController.getInstance().getFeedGuide(owner, petId, guide);
        // 47 is what averaging the two day totals gives, 95 / 2 with the fraction dropped.
        assertEquals(47, guide.get().averageConsumption);

        // the file was emptied: a second upload sends nothing more
        SocialTestSupport.Result<Boolean> again = new SocialTestSupport.Result<>();
        BowlController.getInstance().bowlUploadRecords(owner, again);
        again.get();
        SocialTestSupport.Result<BowlDailyStatisticListBean> same = new SocialTestSupport.Result<>();
        BowlController.getInstance().getDailyStatistics(owner, petId, same);
        // Had the records been sent again, the first day would rise above 75, so an unchanged
        // value shows that the upload emptied the file.
        assertEquals(75, same.get().statistics.get(0).consumption);

        SocialTestSupport.Result<Boolean> unbound = new SocialTestSupport.Result<>();
        BowlController.getInstance().cancelBind(owner, petId, unbound);
        unbound.get();
        SocialTestSupport.Result<PetListBean> pets = new SocialTestSupport.Result<>();
        BowlController.getInstance().getDevicePetList(owner, pets);
        // After cancelBind the pet is still listed but has no bowl; find must return the pet here,
        // or reading bowlInfo throws.
        assertNull(find(pets.get(), petId).bowlInfo);
    }

    @Test
    public void bowlSettingDecidesTheWeightUnit() throws Exception {
        Account owner = SocialTestSupport.register();
        // A new account's setting makes isPram true before any setting is changed.
        assertTrue(BowlController.getInstance().isPram(owner));
        SocialTestSupport.Result<Boolean> set = new SocialTestSupport.Result<>();
        BowlController.getInstance().setSetting(owner, 0b010, set); // pounds
        set.get();
        assertFalse(BowlController.getInstance().isPram(owner));
    }
}
