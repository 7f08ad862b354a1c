/*
 * Two factories build the two key kinds: fromResource stores a drawable id and a marker char with
 * no text, while fromCodePoint stores the text and its first char.
 */
package callara.client.android.petstar.ui.face.emoji;

import java.io.Serializable;

/**
 * One emoji key: its text, or for keys drawn from a resource (backspace) the icon with the
 * marker value '\uffff'.
 */
public class Emojicon implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mIcon;
    private char mValue;
    private String mEmoji;

    public static Emojicon fromResource(int icon, char value) {
        Emojicon emojicon = new Emojicon();
        emojicon.mIcon = icon;
        emojicon.mValue = value;
        return emojicon;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emojicon = new Emojicon();
        emojicon.mEmoji = new String(Character.toChars(codePoint));
        emojicon.mValue = emojicon.mEmoji.charAt(0);
        return emojicon;
    }

    public int getIcon() {
        return mIcon;
    }

    public char getValue() {
        return mValue;
    }

    public String getEmoji() {
        return mEmoji;
    }
}
