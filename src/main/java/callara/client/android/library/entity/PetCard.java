/*
 * Copies the card fields of a PetBean into a flat object when constructed. breed keeps the same
 * PetBreedBean reference as the pet, so later changes to that bean show in the card. A null pet
 * throws NullPointerException in the constructor.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;

/**
 * The pet sent as a card in a chat; its JSON is what PetCardMessage reads back.
 */
public class PetCard {
    public long id;
    public long uid;
    public String icon;
    public String userName;
    public String name;
    public long birthday;
    public PetBreedBean breed;
    public int gender;

    public PetCard(PetBean pet) {
        id = pet.id;
        uid = pet.uid;
        icon = pet.icon;
        userName = pet.userName;
        name = pet.name;
        birthday = pet.birthday;
        breed = pet.breed;
        gender = pet.gender;
    }
}
