/*
 * Binds the looper and receiver services into a Robolectric MessagingApplication and starts them,
 * then resets them after a test. start registers each service's binder with the shadow application
 * before the app's start calls, so its bind requests find them. stop logs out and leaves
 * MessageLooperImpl with no receiver and no reader.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat socket's two services for the screens' tests. Robolectric binds no service by itself:
 * they are bound as MessagingApplication binds them on a device, and stopped again after the test.
 */
public class MessagingServices {

    public static void start(MessagingApplication app) {
        // as on a device: unbinding does not report a disconnect (which would make the app rebind)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // setupService creates each service once, and its onBind result is the binder that later
        // bind calls receive.
        for (Class<? extends Service> service : new Class[]{MessageLooperService.class, MessageReceiverService.class}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        app.startLooperService();
        app.startReceiverService();
    }

    public static void stop(MessagingApplication app) {
        app.logout(null);
        // the looper outlives the test: leave no reader that could log in another test's account
        MessageLooperImpl.getInstance().setMessageReceiver(null);
        MessageLooperImpl.getInstance().setupMessageReadThreadPre();
    }
}
