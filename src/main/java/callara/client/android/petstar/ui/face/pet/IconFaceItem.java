/*
 * Immutable holder of one string; the page view fills it with the tapped emoji's text.
 */
package callara.client.android.petstar.ui.face.pet;

/**
 * One pet face of the face panel; its text is what goes into the message.
 */
public class IconFaceItem {
    private final String mText;

    public IconFaceItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
