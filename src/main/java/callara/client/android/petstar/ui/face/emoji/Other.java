/*
 * Created once at class load, so every page shares the same backspace Emojicon instance.
 */
package callara.client.android.petstar.ui.face.emoji;

import callara.client.android.petstar.R;

/**
 * Keys that are not emojis; DATA[0] is the backspace key, marked by the value '\uffff'.
 */
public class Other {
    public static final Emojicon[] DATA = {Emojicon.fromResource(R.drawable.emoji_backspace, '\uffff')};
}
