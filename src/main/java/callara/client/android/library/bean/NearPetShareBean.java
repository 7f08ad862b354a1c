/*
 * Pairs a share with its pet and a distance.
 */
package callara.client.android.library.bean;

public class NearPetShareBean {
    public ShareBean share;
    public PetBean pet;
    public double distance;
}
