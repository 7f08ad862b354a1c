package callara.client.android.library.entity;

public class PetCard {
}
