/*
 * Pairs the pet bean with the bowl's info. No separate flag marks bind versus unbind; only the two
 * beans are carried.
 */
package callara.client.android.library.events.hardware.bowl;

import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;

/**
 * A bowl was bound to or unbound from a pet.
 */
public class BowlBindStatusChangeEvent {
    public final PetBean mPetBean;
    public final BowlInfo bowlInfo;

    public BowlBindStatusChangeEvent(PetBean mPetBean, BowlInfo bowlInfo) {
        this.mPetBean = mPetBean;
        this.bowlInfo = bowlInfo;
    }
}
