/*
 * Applies the same 666 ms double-click filter to clickable text spans from the simplifyspan
 * library, forwarding a click that passes to onClickNotFast with its TextView and clicked text.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

public abstract class OnClickableSpanListener implements cn.iwgang.simplifyspan.other.OnClickableSpanListener {
    private long lastClickTime;

    public OnClickableSpanListener() {
    }

    @Override
    public final void onClick(TextView tv, String clickText) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(tv, clickText);
        }
    }

    public abstract void onClickNotFast(TextView tv, String clickText);

    public boolean isFastDoubleClick(int delta) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click leaves lastClickTime unchanged.
        if (0 < timeD && timeD < delta) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
