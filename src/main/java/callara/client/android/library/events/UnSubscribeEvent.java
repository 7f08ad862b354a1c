/*
 * Carries the PartyBean of the activity left; it has the same shape as SubscribeEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PartyBean;

/**
 * The user unsubscribed from an activity.
 */
public class UnSubscribeEvent {
    public final PartyBean partyBean;

    public UnSubscribeEvent(PartyBean partyBean) {
        this.partyBean = partyBean;
    }
}
