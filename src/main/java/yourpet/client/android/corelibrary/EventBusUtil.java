/*
 * Lazily creates one holder of two independent EventBus instances, both built to stay quiet when
 * an event has no subscriber.
 */
package yourpet.client.android.corelibrary;

import org.greenrobot.eventbus.EventBus;

/**
 * Two separate buses: the message bus carries chat traffic (messages sent, received, read), the
 * common bus everything else, so a subscriber of one never sees the other's events.
 */
public class EventBusUtil {

    private static EventBusUtil sInstance;

    /**
     * Without these two settings, EventBus logs and posts a NoSubscriberEvent each time an event
     * finds no subscriber.
     */
    private final EventBus mCommonEventBus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();
    private final EventBus mMessageEventBus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized EventBusUtil getInstance() {
        if (sInstance == null) {
            sInstance = new EventBusUtil();
        }
        return sInstance;
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }

    public EventBus getMessageEventBus() {
        return mMessageEventBus;
    }
}
