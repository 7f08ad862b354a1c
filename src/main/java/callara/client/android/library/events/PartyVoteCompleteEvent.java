/*
 * Carries the activity id and the id of the chosen option, both fixed at construction.
 */
package callara.client.android.library.events;

/**
 * The user voted in an activity.
 */
public class PartyVoteCompleteEvent {
    public final long partyId;
    public final long choiceItemId;

    public PartyVoteCompleteEvent(long partyId, long choiceItemId) {
        this.partyId = partyId;
        this.choiceItemId = choiceItemId;
    }
}
