/*
 * Pairs the removed record with its pet's id; both fields are final and fixed at construction.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

/**
 * A record of a pet was deleted.
 */
public class PetRecordDelEvent {
    /**
     * The pet id is its own field, not read from the record.
     */
    public final long petId;
    public final PetRecordBean petRecordBean;

    public PetRecordDelEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
