/*
 * Declares the collar server calls through HardwareHttpProtocol, all on the Device host. They
 * cover binding a collar to a pet, Bluetooth walking and fences for several pets at once, the
 * account's notice flags, and per-pet health, location, sport and step data. Day reads take a
 * single time in milliseconds, while calendar reads take a range string and return the days with
 * data as a DayList.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.http.protocol.HardwareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Smart collar (贝贝) requests, sent through HardwareHttpProtocol to the Device host. Times are
 * milliseconds; a "range" is "startMillis,endMillis".
 */
public interface HttpHardwareStore {

    /** The days (their start in milliseconds) of a range that have data. */
    class DayList {
        /**
         * Each entry is the start of a day in milliseconds, so a calendar can mark those days.
         */
        public List<Long> days;
    }

    /** The account's hardware notice flags as Account.getHardwareNoticeSetting reads them. */
    class NoticeSetting {
        /**
         * One int that getNotice reads and setNotice sends back whole, so a single flag is changed
         * by reading the value, altering it and sending all of it.
         */
        public int setting;
    }

    /** type 1 is the 贝贝 collar; imei is the device's, number its SIM number. */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    DeviceInfoBean deviceBind(@ProtocolTag String tag, @ProtocolParam(name = "imei") String imei, @ProtocolParam(name = "number") String number,
                              @ProtocolParam(name = "type") int type, @ProtocolParam(name = "petId") long petId);

    /**
     * Same name and return type as HttpBowlStore.getDevicePetList, but sent through
     * HardwareHttpProtocol instead of BowlHttpProtocol.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetListBean getDevicePetList(@ProtocolTag String tag);

    /**
     * Takes a list of pet ids, so several pets change in one call; on success a caller can store
     * each pet's flag with HardwarePreferencesStore.saveBlueWalkEnableByPetId.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean openBluetooth(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds);

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean closeBluetooth(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds);

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    NoticeSetting getNotice(@ProtocolTag String tag);

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setNotice(@ProtocolTag String tag, @ProtocolParam(name = "setting") int setting);

    /**
     * time is one instant in milliseconds; getPetLocationList takes its time in the same form.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    HealthManageBean getHealthManage(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "time") long time);

    /**
     * range is two millisecond values joined by a comma; for example, start 1000 and end 5000 give
     * "1000,5000".
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    DayList getPetHealthStatus(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "range") String range);

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    LocationsBean getPetLocationList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "time") long time);

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    DayList getSportsHistory(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "range") String range);

    /**
     * Paging uses pageNo and pageSize, followed by date in milliseconds and petId.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    StepRankListBean getStepRanks(@ProtocolTag String tag, @ProtocolParam(name = "pageNo") int pageNo, @ProtocolParam(name = "pageSize") int pageSize,
                                  @ProtocolParam(name = "date") long date, @ProtocolParam(name = "petId") long petId);

    /** The fence of the walked pets: centre (degrees times 1E6) and radius in metres. */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setFence(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds, @ProtocolParam(name = "lat") long lat,
                     @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "radius") int radius);
}
