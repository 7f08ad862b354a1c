/*
 * Pairs the added record with its pet's id; both fields are final and fixed at construction.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

/**
 * A record was added to a pet.
 */
public class PetRecordAddEvent {
    /**
     * The pet id is its own field, not read from the record.
     */
    public final long petId;
    public final PetRecordBean petRecordBean;

    public PetRecordAddEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
