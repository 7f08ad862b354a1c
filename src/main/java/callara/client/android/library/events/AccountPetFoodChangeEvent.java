/*
 * Carries the id of the pet whose food changed together with the new PetFoodBean; both fields are
 * final and set only by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PetFoodBean;

/**
 * The food of one of the account's pets changed.
 */
public class AccountPetFoodChangeEvent {
    public final long petId;
    public final PetFoodBean food;

    public AccountPetFoodChangeEvent(long petId, PetFoodBean food) {
        this.petId = petId;
        this.food = food;
    }
}
