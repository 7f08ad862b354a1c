/*
 * Holds a fixed table of per-breed reminder definitions and wraps the server calls that read and
 * change a pet's reminders. The table is built once when the class loads, and the lookup methods
 * (all rows of a breed, one row by breed and type, a name by type) only read it. Each server
 * method hands a runnable to the base class: runDataController for the history and info reads,
 * runCommandController for open, close, finish, reopen and finish-time updates. After open, close,
 * finish and reopen, onPostRun posts a PetNoticeChangeEvent on the common event bus so subscribers
 * see the new state.
 */
package callara.client.android.library.controller;

import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Used as one shared instance through getInstance; it has no instance fields, so all lookup state
 * lives in the static table.
 */
public class NoticeController extends BaseControllers {

    /**
     * Each row is a NoticeBean built from a breed id, a notice type, two string resources, two
     * integers and a third string resource. There are 11 rows for breed 1 (types 1 to 11) and 7
     * for breed 2 (types 1 to 5, 10 and 11). Strings are resolved through PetStringUtil at class
     * load, so they reflect the resources active at that moment.
     */
    private static List<NoticeBean> sNoticeBeans = new ArrayList<>();

    static {
        // breedId 1: dog
        sNoticeBeans.add(new NoticeBean(1, 1, PetStringUtil.getString(R.string.pet_text_1091), PetStringUtil.getString(R.string.pet_text_2287), 0, 5, PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(1, 2, PetStringUtil.getString(R.string.pet_text_1386), PetStringUtil.getString(R.string.pet_text_2289), 0, 5, PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(1, 3, PetStringUtil.getString(R.string.pet_text_2219), PetStringUtil.getString(R.string.pet_text_2291), 0, 5, PetStringUtil.getString(R.string.pet_text_2292)));
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 3 to 8 covers April through September: in those months
        // this row gets 8, otherwise 15. The month is read once during class initialization, so a
        // process started in March keeps 15 after April arrives.
        sNoticeBeans.add(new NoticeBean(1, 4, PetStringUtil.getString(R.string.pet_text_2225), PetStringUtil.getString(R.string.pet_text_2293), ((calendar.get(Calendar.MONTH) >= 3) && (calendar.get(Calendar.MONTH) <= 8)) ? 8 : 15, 3, PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(1, 5, PetStringUtil.getString(R.string.pet_text_2226), PetStringUtil.getString(R.string.pet_text_2295), 365, 5, PetStringUtil.getString(R.string.pet_text_2296)));
        sNoticeBeans.add(new NoticeBean(1, 6, PetStringUtil.getString(R.string.pet_text_2227), PetStringUtil.getString(R.string.pet_text_2297), 15, 3, PetStringUtil.getString(R.string.pet_text_2298)));
        sNoticeBeans.add(new NoticeBean(1, 7, PetStringUtil.getString(R.string.pet_text_2228), PetStringUtil.getString(R.string.pet_text_2299), 7, 2, PetStringUtil.getString(R.string.pet_text_2300)));
        sNoticeBeans.add(new NoticeBean(1, 8, PetStringUtil.getString(R.string.pet_text_2229), PetStringUtil.getString(R.string.pet_text_2301), 30, 5, PetStringUtil.getString(R.string.pet_text_2302)));
        sNoticeBeans.add(new NoticeBean(1, 9, PetStringUtil.getString(R.string.pet_text_2230), PetStringUtil.getString(R.string.pet_text_2303), 7, 2, PetStringUtil.getString(R.string.pet_text_2304)));
        sNoticeBeans.add(new NoticeBean(1, 10, PetStringUtil.getString(R.string.pet_text_2231), PetStringUtil.getString(R.string.pet_text_2305), 7, 2, PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(1, 11, PetStringUtil.getString(R.string.pet_text_2232), PetStringUtil.getString(R.string.pet_text_2307), 7, 2, PetStringUtil.getString(R.string.pet_text_2308)));

        // breedId 2: cat
        sNoticeBeans.add(new NoticeBean(2, 1, PetStringUtil.getString(R.string.pet_text_1091), PetStringUtil.getString(R.string.pet_text_2309), 0, 5, PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(2, 2, PetStringUtil.getString(R.string.pet_text_1386), PetStringUtil.getString(R.string.pet_text_2310), 0, 5, PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(2, 3, PetStringUtil.getString(R.string.pet_text_2219), PetStringUtil.getString(R.string.pet_text_2311), 0, 5, PetStringUtil.getString(R.string.pet_text_2292)));
        // Unlike the breed 1 type 4 row, this one uses a fixed 30 with no seasonal switch.
        sNoticeBeans.add(new NoticeBean(2, 4, PetStringUtil.getString(R.string.pet_text_2225), PetStringUtil.getString(R.string.pet_text_2312), 30, 5, PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(2, 5, PetStringUtil.getString(R.string.pet_text_2226), PetStringUtil.getString(R.string.pet_text_2313), 365, 5, PetStringUtil.getString(R.string.pet_text_2296)));
        // Types 6 to 9 have no breed 2 row, so a lookup for breed 2 with one of those types finds
        // nothing and returns null.
        sNoticeBeans.add(new NoticeBean(2, 10, PetStringUtil.getString(R.string.pet_text_2231), PetStringUtil.getString(R.string.pet_text_2314), 7, 2, PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(2, 11, PetStringUtil.getString(R.string.pet_text_2232), PetStringUtil.getString(R.string.pet_text_2315), 7, 2, PetStringUtil.getString(R.string.pet_text_2308)));
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private static class SingletonHolder {
        public static final NoticeController INSTANCE = new NoticeController();
    }

    private NoticeController() {
    }

    public static NoticeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new list on each call, in table order, from the rows whose breedId equals
     * RACE_ID_DOG. The list is the caller's to change, but the NoticeBean objects in it are the
     * shared table rows.
     */
    public List<NoticeBean> getAllDogNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == PetBreedBean.RACE_ID_DOG) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    /**
     * Same filter as getAllDogNotices, with RACE_ID_CAT as the breed.
     */
    public List<NoticeBean> getAllCatNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == PetBreedBean.RACE_ID_CAT) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    /**
     * Any breed other than the two race constants returns null before the scan. Otherwise the
     * first row matching both breed and type is returned, or null if none does. Each breed and
     * type pair appears at most once in the table, so the first match is the only one.
     */
    public NoticeBean getNoticeByBreedAndType(int breed, int noticeType) {
        if ((breed != PetBreedBean.RACE_ID_DOG) && (breed != PetBreedBean.RACE_ID_CAT)) {
            return null;
        }
        for (NoticeBean noticeBean : sNoticeBeans) {
            if ((noticeBean.breedId == breed) && (noticeBean.noticeType == noticeType)) {
                return noticeBean;
            }
        }
        return null;
    }

    /**
     * Reads one reminder type's history for a pet through the data path. The cache params carry a
     * label together with petId and type, and the store call receives the controller's tag.
     */
    public Controller getPetNoticeHistory(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "PetNoticeHistory", petId, type), account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {

            @Override
            public GetPetNoticeHistoryBean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeHistory(controller.getTag(), petId, type);
            }

        });
    }

    /**
     * 提醒设置
     *
     * @param noticeDay 提前天数
     */
    public Controller petNoticeOpen(final Account account, final long petId, final int type, final int immuneStage, final int immuneBrand, final long lastTime, final long nextTime, final int noticeDay, Listener<Boolean> listener) {
        // Sends the reminder settings through the command path. onPostRun then posts event code 1
        // with the caller's nextTime argument, not a value taken from the server result.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeOpen(controller.getTag(), petId, type, immuneStage, immuneBrand, lastTime, nextTime, noticeDay);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, nextTime));
            }

        });
    }

    public Controller petNoticeClose(final Account account, final long petId, final int type, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeClose(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Close posts code 2 with 0L in place of a next time.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(2, petId, type, 0L));
            }

        });
    }

    /**
     * Returns the updated history. onPostRun posts code 3 with result.notice.nextTime, so the
     * result must carry a non-null notice or the post throws.
     */
    public Controller petNoticeFinish(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {

            @Override
            public GetPetNoticeHistoryBean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeFinish(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(3, petId, type, result.notice.nextTime));
            }

        });
    }

    /**
     * Changes the finish time on the server. Unlike the other commands it posts no change event,
     * so event-bus subscribers are not told about it.
     */
    public Controller updateFinishTime(final Account account, final long petId, final int type, final long time, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).updateFinishTime(controller.getTag(), petId, type, time);
            }

        });
    }

    public Controller petNoticeReOpen(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {

            @Override
            public GetPetNoticeHistoryBean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeReOpen(controller.getTag(), petId, type);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                super.onPostRun(controller, result);
                // Reopen posts the same code 1 as open, but takes nextTime from the server's
                // result.notice rather than from an argument.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, result.notice.nextTime));
            }

        });
    }

    /**
     * Builds a fresh label array on each call: six entries for RACE_ID_DOG, four for RACE_ID_CAT,
     * and null for any other breed. Both lists end with the same resource, pet_text_2321.
     */
    public String[] getImmuneBrand(int breedId) {
        String[] immuneBrandArray = null;
        if (breedId == PetBreedBean.RACE_ID_DOG) {
            immuneBrandArray = new String[]{
                    PetStringUtil.getString(R.string.pet_text_2316),
                    PetStringUtil.getString(R.string.pet_text_2317),
                    PetStringUtil.getString(R.string.pet_text_2318),
                    PetStringUtil.getString(R.string.pet_text_2319),
                    PetStringUtil.getString(R.string.pet_text_2320),
                    PetStringUtil.getString(R.string.pet_text_2321),
            };
        } else if (breedId == PetBreedBean.RACE_ID_CAT) {
            immuneBrandArray = new String[]{
                    PetStringUtil.getString(R.string.pet_text_2322),
                    PetStringUtil.getString(R.string.pet_text_2323),
                    PetStringUtil.getString(R.string.pet_text_2324),
                    PetStringUtil.getString(R.string.pet_text_2321),
            };
        }
        return immuneBrandArray;
    }

    /**
     * Builds the lead-day choices: element 0 is the pet_text_483 label, and element i (1 to
     * noticeDay) is the inline label with i inserted. For example, noticeDay 3 gives four entries,
     * whose entries 1 to 3 name 1, 2 and 3 days. A value of 0 gives only the first label, and any
     * negative value gives null.
     */
    public String[] getNoticeDayArray(int noticeDay) {
        String[] data = null;
        if (noticeDay < 0) {
            data = null;
        } else if (noticeDay == 0) {
            data = new String[noticeDay + 1];
            data[0] = PetStringUtil.getString(R.string.pet_text_483);
        } else {
            data = new String[noticeDay + 1];
            data[0] = PetStringUtil.getString(R.string.pet_text_483);
            for (int i = 1; i < noticeDay + 1; i++) {
                data[i] = "提前" + i + "天提醒";
            }
        }
        return data;
    }

    public Controller getPetNoticeInfo(final Account account, final long petId, final int type, Listener<GetPetNoticeHistoryBean> listener) {
        // Same shape as getPetNoticeHistory, but calls petNoticeInfo and caches under its own
        // label.
        return runDataController(new ControllerCacheParams(true, true, "PetNoticeInfo", petId, type), account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {

            @Override
            public GetPetNoticeHistoryBean run(Controller controller) throws Exception {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeInfo(controller.getTag(), petId, type);
            }

        });
    }

    public String getName(int noticeType) {
        // Index 0 is an empty placeholder so that types 1 to 11 index directly. Each index uses
        // the same name resource as the table's third column for that type.
        String[] noticeDesArray = new String[]{
                "",
                PetStringUtil.getString(R.string.pet_text_1091),
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2232),
        };
        // A type of 12 or more falls outside the array and returns an empty string.
        return ((noticeDesArray != null) && (noticeType < noticeDesArray.length)) ? noticeDesArray[noticeType] : "";
    }

}
