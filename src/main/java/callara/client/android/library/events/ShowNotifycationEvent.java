/*
 * Carries the ticker, title and content strings for the notification; the constructor takes them
 * in that order.
 */
package callara.client.android.library.events;

/**
 * Asks for a status bar notification.
 */
public class ShowNotifycationEvent {
    public final String ticker;
    public final String title;
    public final String content;

    public ShowNotifycationEvent(String ticker, String title, String content) {
        this.ticker = ticker;
        this.title = title;
        this.content = content;
    }
}
