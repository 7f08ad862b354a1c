// Stand-in for Droppy (com.shehabic.droppy), a drop-down popup menu library; the app calls a changed copy of
// it whose API no served version has. Part of a small working replacement written from the app's callers:
// the callback a tap on a menu item reports to.
package com.shehabic.droppy;

import android.view.View;

public interface DroppyClickCallbackInterface {
    /** id is the item's index among the menu's items, in the order they were added (separators not counted). */
    void call(View v, int id);
}
