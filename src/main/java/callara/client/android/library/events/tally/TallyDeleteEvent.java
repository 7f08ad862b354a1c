/*
 * Carries the deleted TallyBean in a final field; the constructor stores it as given.
 */
package callara.client.android.library.events.tally;

import callara.client.android.library.bean.TallyBean;

/**
 * A tally entry was deleted.
 */
public class TallyDeleteEvent {
    public final TallyBean tallyBean;

    public TallyDeleteEvent(TallyBean tallyBean) {
        this.tallyBean = tallyBean;
    }
}
