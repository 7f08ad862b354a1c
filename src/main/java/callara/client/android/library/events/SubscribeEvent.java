/*
 * Carries the PartyBean of the subscribed activity in one final field.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PartyBean;

/**
 * The user subscribed to an activity.
 */
public class SubscribeEvent {
    public final PartyBean partyBean;

    public SubscribeEvent(PartyBean partyBean) {
        this.partyBean = partyBean;
    }
}
