/*
 * Turns hardware events from the EventBus into alerts, always on the main thread. A fence event
 * posts a notification through OtherEventHandler.showNotification and starts the default alarm
 * sound. A Bluetooth disconnect only starts the sound, and a power event only posts a
 * notification. The two alarms sit in separate Ringtone fields, so each plays until its own public
 * stop method is called, and stopping one leaves the other sounding.
 */
package callara.client.android.petstar.eventhandler;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;
import callara.client.android.library.events.hardware.DeviceOverFenceEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能设备(贝贝)事件处理器: a pet leaving its GPS fence (server notice) or the Bluetooth range of
 * the phone (collar disconnected) rings an alarm until the walk screen stops it; battery notices
 * become notifications.
 */
public class HardwareBeiBeiEventHandler {
    private PetstarApplication mPetstarApplication;
    /**
     * Ringtone started by the latest Bluetooth disconnect; null when none was started or it has
     * been stopped.
     */
    private Ringtone mBluetoothFenceBeep;
    private Ringtone mGPSFenceBeep;

    public HardwareBeiBeiEventHandler(PetstarApplication application) {
        mPetstarApplication = application;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOverFenceEvent event) {
        OtherEventHandler.showNotification(mPetstarApplication, event.content,
                mPetstarApplication.getString(R.string.notification_device_fence), event.content);
        // A repeated fence event stops the earlier sound before starting a new one, so the field
        // always holds the ringtone that is playing and one stop call silences it.
        stopGPSFenceBeepManager();
        mGPSFenceBeep = startBeep(mPetstarApplication);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBluetoothDisConnectEvent event) {
        stopBluetoothFenceBeepManager();
        mBluetoothFenceBeep = startBeep(mPetstarApplication);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicePowerEvent event) {
        OtherEventHandler.showNotification(mPetstarApplication, event.content,
                mPetstarApplication.getString(R.string.notification_device_power), event.content);
    }

    /**
     * Returns null when the device has no default alarm URI or no ringtone for it. The handlers
     * store that null, and the stop methods then do nothing.
     */
    private static Ringtone startBeep(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
        return ringtone;
    }

    public void stopBluetoothFenceBeepManager() {
        if (mBluetoothFenceBeep != null) {
            mBluetoothFenceBeep.stop();
            mBluetoothFenceBeep = null;
        }
    }

    public void stopGPSFenceBeepManager() {
        if (mGPSFenceBeep != null) {
            mGPSFenceBeep.stop();
            mGPSFenceBeep = null;
        }
    }
}
