/*
 * Carries the changed PetBean in a final field assigned once by the constructor.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetBean;

/**
 * A pet changed.
 */
public class PetInfoUpdateEvent {
    public final PetBean petBean;

    public PetInfoUpdateEvent(PetBean petBean) {
        this.petBean = petBean;
    }
}
