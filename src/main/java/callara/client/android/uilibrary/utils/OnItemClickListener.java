/*
 * Filters adapter item clicks the same way before calling onClickNotFast with the original
 * arguments.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime;

    public OnItemClickListener() {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(parent, view, position, id);
        }
    }

    public abstract void onClickNotFast(AdapterView<?> parent, View view, int position, long id);

    public boolean isFastDoubleClick(int delta) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks update lastClickTime. With clicks at 1000, 1500 and 1700 ms, the
        // second is dropped (500 < 666) and the third passes (700). The first click, measured
        // against the initial 0, passes, as does a zero or negative gap.
        if (0 < timeD && timeD < delta) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
