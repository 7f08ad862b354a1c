/*
 * Wraps View.OnClickListener so that a click within 666 ms of the last accepted one is dropped.
 * Subclasses implement onClickNotFast, and onClick is final so the check cannot be skipped.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

public abstract class OnClickListener implements View.OnClickListener {
    private long lastClickTime;

    public OnClickListener() {
    }

    @Override
    public final void onClick(View v) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(v);
        }
    }

    public abstract void onClickNotFast(View view);

    public boolean isFastDoubleClick(int delta) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < delta) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
