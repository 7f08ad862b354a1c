/*
 * Mirrors the PetCard fields so a received card can be read back; isBoy treats gender 1 as male
 * and any other value as not.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBreedBean;

/**
 * A pet card sent in a chat.
 */
public class PetCardMessage {
    public long id;
    public long uid;
    public String icon;
    public String userName;
    public String name;
    public long birthday;
    public PetBreedBean breed;
    public int gender;

    public boolean isBoy() {
        return gender == 1;
    }
}
