/*
 * Wraps the collar requests of HttpHardwareStore in controllers. Each public method builds a
 * ControllerRunnable whose run makes one blocking store call with the controller's tag, and passes
 * it to runCommandController or, for the health summary and step ranks, to runDataController with
 * cache parameters. The store is looked up from the given account on every call, so the one
 * singleton serves any account. Local state is written only after the server answered
 * Boolean.TRUE: the Bluetooth walk flag per pet and the notice bits in the login account.
 * getNotice is the exception: it writes the account inside run and hands the listener an empty
 * bean.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.library.store.remote.HttpHardwareStore;

import java.util.List;

/**
 * Singleton controller for the smart collar (贝贝): binding, the pets wearing one, the Bluetooth
 * walk switch (kept per pet in HardwarePreferencesStore once the server took it), the fence, the
 * notice setting (kept in the login account), health, tracks and step ranks.
 */
public class HardwareController extends BaseControllers {

    /**
     * The holder class is initialised on the first call only, and JVM class initialisation makes
     * that creation thread-safe without any locking.
     */
    public static HardwareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that SingletonHolder holds the only instance.
     */
    private HardwareController() {
    }

    private static class SingletonHolder {
        public static final HardwareController INSTANCE = new HardwareController();
    }

    /**
     * Resolved on each call rather than kept in a field, so every request goes through the
     * HttpHardwareStore of the account passed in.
     */
    private static HttpHardwareStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpHardwareStore.class);
    }

    /**
     * Binds the collar given by imei and number to petId; type goes to the store unchanged. The
     * server's DeviceInfoBean reaches the listener and nothing is stored locally.
     */
    public Controller deviceBind(final Account account, final String imei, final String number, final int type, final long petId,
                                 Listener<DeviceInfoBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<DeviceInfoBean>() {
            @Override
            public DeviceInfoBean run(Controller controller) {
                // Every store call in this class passes the controller's tag as its first
                // argument, as here.
                return store(account).deviceBind(controller.getTag(), imei, number, type, petId);
            }
        });
    }

    /** The account's pets that wear a collar, with its state in deviceInfo. */
    public Controller getDevicePetList(final Account account, Listener<PetListBean> listener) {
        // No local state is touched; the listener gets the store's PetListBean as returned.
        return runCommandController(account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return store(account).getDevicePetList(controller.getTag());
            }
        });
    }

    /**
     * Thin entry point; all work, including the local save, happens in setBluetooth with enable
     * true.
     */
    public Controller openBluetooth(Account account, List<Long> petIds, Listener<Boolean> listener) {
        return setBluetooth(account, petIds, true, listener);
    }

    public Controller closeBluetooth(Account account, List<Long> petIds, Listener<Boolean> listener) {
        return setBluetooth(account, petIds, false, listener);
    }

    /**
     * One runnable serves both directions: enable picks the store call in run and is also the
     * value saved per pet in onPostRun.
     */
    private Controller setBluetooth(final Account account, final List<Long> petIds, final boolean enable, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return enable ? store(account).openBluetooth(controller.getTag(), petIds)
                        : store(account).closeBluetooth(controller.getTag(), petIds);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // FALSE or null leaves the stored flags untouched, so the local switch changes
                // only once the server accepted it.
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                // Every listed pet gets the same flag. For example, opening for pets [7, 9] saves
                // true for both 7 and 9; an empty list saves nothing.
                for (Long petId : petIds) {
                    HardwarePreferencesStore.saveBlueWalkEnableByPetId(account, petId, enable);
                }
            }
        });
    }

    /** Moves the fence of the walked pets to the given centre (degrees times 1E6), radius in metres. */
    public Controller setFence(final Account account, final List<Long> petIds, final long lat, final long lng, final int radius,
                               Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // For example, a centre at 31.230416 degrees latitude is passed as lat 31230416;
                // nothing is kept locally, the listener gets the store's Boolean.
                return store(account).setFence(controller.getTag(), petIds, lat, lng, radius);
            }
        });
    }

    /** Reads the hardware notice flags into the login account (Account.getHardwareNoticeSetting). */
    public Controller getNotice(final Account account, Listener<SettingNoticeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<SettingNoticeBean>() {
            @Override
            public SettingNoticeBean run(Controller controller) {
                // The account is written inside run, before the result goes out, so the flags are
                // already in the login account when the listener hears back.
                HttpHardwareStore.NoticeSetting setting = store(account).getNotice(controller.getTag());
                account.setHardwareNoticeSetting(setting.setting);
                account.updateToLoginAccount();
                // The bean carries no data; callers read the flags back through
                // Account.getHardwareNoticeSetting.
                return new SettingNoticeBean();
            }
        });
    }

    /** Sets the hardware notice flags (bits as Account reads them) and keeps them in the login account. */
    public Controller setNotice(final Account account, final int setting, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).setNotice(controller.getTag(), setting);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // As in setBluetooth, only an explicit TRUE from the server changes local state.
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                // The stored bits are replaced by exactly the value sent, not merged with the old
                // ones.
                account.setHardwareNoticeSetting(setting);
                account.updateToLoginAccount();
            }
        });
    }

    /** The health summary of a pet on the day of time. */
    public Controller getHealthManage(final Account account, final long petId, final long time, Listener<HealthManageBean> listener) {
        // Both cache flags are true and the parameters also carry the name "HealthManage", petId
        // and time, so a different pet or day gives different cache parameters.
        return runDataController(new ControllerCacheParams(true, true, "HealthManage", petId, time), account, listener,
                new ControllerRunnable<HealthManageBean>() {
                    @Override
                    public HealthManageBean run(Controller controller) {
                        return store(account).getHealthManage(controller.getTag(), petId, time);
                    }
                });
    }

    /** The days of range ("start,end" in milliseconds) that have health data. */
    public Controller getPetHealthStatus(final Account account, final long petId, final String range, Listener<List<Long>> listener) {
        return runCommandController(account, listener, new ControllerRunnable<List<Long>>() {
            @Override
            public List<Long> run(Controller controller) {
                // Only the days list is passed on; the wrapper object returned by the store is
                // dropped here.
                return store(account).getPetHealthStatus(controller.getTag(), petId, range).days;
            }
        });
    }

    /** The track of a pet on the day of time. */
    public Controller getPetLocationList(final Account account, final long petId, final long time, Listener<LocationsBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<LocationsBean>() {
            @Override
            public LocationsBean run(Controller controller) {
                // Sent uncached through runCommandController, unlike getHealthManage, so each call
                // goes to the server.
                return store(account).getPetLocationList(controller.getTag(), petId, time);
            }
        });
    }

    /** The days of range ("start,end" in milliseconds) on which the pet has a track. */
    public Controller getSportsHistory(final Account account, final long petId, final String range, Listener<List<Long>> listener) {
        return runCommandController(account, listener, new ControllerRunnable<List<Long>>() {
            @Override
            public List<Long> run(Controller controller) {
                // Like getPetHealthStatus, the listener receives only the days list.
                return store(account).getSportsHistory(controller.getTag(), petId, range).days;
            }
        });
    }

    /**
     * Step rank page of a day. Paging is done by the server through pageNo and pageSize;
     * isNeedCache only shapes the cache parameters.
     */
    public Controller getStepRanks(final Account account, boolean isNeedCache, final int pageNo, final int pageSize, final long date,
                                   final long petId, Listener<StepRankListBean> listener) {
        // The second flag is true only for the first page. For example, isNeedCache true with
        // pageNo 1 gives (true, true), pageNo 2 gives (true, false), and isNeedCache false gives
        // (false, false) on any page.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache && pageNo == 1, "StepRanks", petId, date), account,
                listener, new ControllerRunnable<StepRankListBean>() {
                    @Override
                    public StepRankListBean run(Controller controller) {
                        return store(account).getStepRanks(controller.getTag(), pageNo, pageSize, date, petId);
                    }
                });
    }
}
