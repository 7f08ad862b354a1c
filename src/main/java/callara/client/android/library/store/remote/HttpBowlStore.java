/*
 * Declares the smart bowl's server calls as interface methods with no bodies. Every method names
 * BowlHttpProtocol as its protocol class and Device as its host, and each ProtocolParam sets the
 * field name an argument is sent under. Calls keyed by petId read or change one pet's bowl data,
 * while uploadElectricity and uploadRecords forward values taken from a bowl, keyed by bowlId.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.BowlHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Smart bowl requests, sent through BowlHttpProtocol to the Device host. Weights are grams.
 */
public interface HttpBowlStore {

    /** One weighing record as the bowl gave it: the bowl's name (its id), frame version and data. */
    class Record {
        /**
         * The three strings are sent as the bowl gave them, and uploadRecords sends a list of
         * these.
         */
        public String bowlId;
        public String version;
        public String data;
    }

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlInfo bind(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "bowlId") String bowlId);

    /**
     * Takes only petId, so a binding is undone by pet, not by the bowlId that bind was given.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean cancelBind(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetListBean getDevicePetList(@ProtocolTag String tag);

    /**
     * getSetting and setSetting carry no petId, unlike the feed calls below; setSetting sends one
     * int under the name value.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlSettingBean getSetting(@ProtocolTag String tag);

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setSetting(@ProtocolTag String tag, @ProtocolParam(name = "value") int value);

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlFeedSettingBean getFeedSetting(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * up and down are separate int fields in grams, sent as given, for the pet that petId names.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setFeedSetting(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "up") int up,
                           @ProtocolParam(name = "down") int down);

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlFeedGuideBean getFeedGuide(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlDailyStatisticListBean getDailyStatistics(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * electricity is one int, sent with the same bowl id string that bind takes.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean uploadElectricity(@ProtocolTag String tag, @ProtocolParam(name = "bowlId") String bowlId, @ProtocolParam(name = "electricity") int electricity);

    /**
     * The whole list goes in one call under the records field, each entry a Record as defined
     * above.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean uploadRecords(@ProtocolTag String tag, @ProtocolParam(name = "records") List<Record> records);
}
