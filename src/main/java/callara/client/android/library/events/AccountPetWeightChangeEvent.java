/*
 * Carries the pet id and its new weight as an int; both are final, so listeners cannot alter them.
 */
package callara.client.android.library.events;

/**
 * The weight of one of the account's pets changed.
 */
public class AccountPetWeightChangeEvent {
    public final long petId;
    public final int weight;

    public AccountPetWeightChangeEvent(long petId, int weight) {
        this.petId = petId;
        this.weight = weight;
    }
}
