/*
 * Holds the name and sync state of one bowl, together with the Bluetooth LE UUIDs used to reach
 * it. The name is fixed at construction. The synced and timeout flags are plain fields that the
 * sync code sets and reads, with no locking.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import java.util.UUID;

/**
 * One smart bowl to sync: it advertises over Bluetooth LE under its device id as name, and talks
 * through one characteristic of its serial service (commands written to it, replies notified
 * through the client configuration descriptor). A sync marks it synced or timed out.
 */
public class BowlHardware {
    /**
     * The service and characteristic through which the bowl is found and addressed.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /** The standard Client Characteristic Configuration descriptor. */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mName;
    private boolean mSynced;
    private boolean mTimeout;

    public BowlHardware(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public boolean isTimeout() {
        return mTimeout;
    }

    public void setTimeout(boolean timeout) {
        mTimeout = timeout;
    }
}
