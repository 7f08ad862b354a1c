/*
 * A pet's rank, with its step value kept as a string.
 */
package callara.client.android.library.bean;

public class StepRankBean {
    public PetBean pet;
    public String step;
    public int rank;
}
