/*
 * Builds and posts status bar notifications. They come either from a ShowNotifycationEvent sent to
 * this handler or from the other handlers in this package, which call the static showNotification
 * directly. Every notification opens the app's launch screen when tapped and cancels itself then.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 其他事件处理器: status bar notifications asked for by controllers.
 */
public class OtherEventHandler {
    private static final String CHANNEL_ID = "petstar_notice";
    /**
     * Static and raised once per post, so each call gets its own id and adds a new notification
     * instead of replacing the last one; ids start at 1000.
     */
    private static int sNotificationId = 1000;

    private PetstarApplication mPetstarApplication;

    public OtherEventHandler(PetstarApplication application) {
        mPetstarApplication = application;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowNotifycationEvent event) {
        showNotification(mPetstarApplication, event.ticker, event.title, event.content);
    }

    /**
     * Posts a notification that opens the app when tapped.
     */
    static void showNotification(Context context, String ticker, String title, String content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. It is created again on every call,
            // and the system keeps a single channel for this id.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Null when the package has no launcher activity; the notification is then posted without
        // a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Uses a platform icon when the application declares none, since a notification needs a
        // small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setTicker(ticker).setContentTitle(title).setContentText(content).setAutoCancel(true);
        nm.notify(sNotificationId++, builder.build());
    }
}
