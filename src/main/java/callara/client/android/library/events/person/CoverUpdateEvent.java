/*
 * Carries the new cover string in a final field set once by the constructor.
 */
package callara.client.android.library.events.person;

/**
 * The personal page cover changed.
 */
public class CoverUpdateEvent {
    public final String cover;

    public CoverUpdateEvent(String cover) {
        this.cover = cover;
    }
}
