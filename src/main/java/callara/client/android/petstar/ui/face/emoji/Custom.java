/*
 * A static block fills all 80 slots (0x1F64F − 0x1F600 + 1) in order when the class loads, so
 * DATA[i] holds 0x1F600 + i.
 */
package callara.client.android.petstar.ui.face.emoji;

/**
 * The emoji set of the panel: the Unicode faces U+1F600 to U+1F64F.
 */
public class Custom {
    public static final Emojicon[] DATA = new Emojicon[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }
}
