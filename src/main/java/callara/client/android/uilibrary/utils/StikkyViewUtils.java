/*
 * Asks the callback for its view on every reset, so the callback may hand back a different view
 * each time, or null, in which case nothing happens.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

/**
 * Holds the view a sticky header animates (asked for through the callback); reset() puts that
 * view back in place.
 */
public class StikkyViewUtils {
    private final GetStikkyAnimationViewCallBack mCallBack;

    public interface GetStikkyAnimationViewCallBack {
        View getStikkyAnimationView();
    }

    public StikkyViewUtils(GetStikkyAnimationViewCallBack callBack) {
        mCallBack = callBack;
    }

    public void reset() {
        View view = mCallBack.getStikkyAnimationView();
        if (view != null) {
            view.setTranslationY(0);
        }
    }
}
