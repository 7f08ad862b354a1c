/*
 * Click listener base that passes a click to onClickNotFast unless it comes within 666 ms of the
 * last accepted click from any instance.
 */
package callara.client.android.petstar.ui.publicview;

import android.view.View;

public abstract class OnCommonClickListener implements View.OnClickListener {

    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(v);
        }
    }

    public boolean isFastDoubleClick(int TIME) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: 500 ms after an accepted click is rejected and the timestamp is kept.
        if (0 < timeD && timeD < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public abstract void onClickNotFast(View v);

}
