/*
 * The methods have empty bodies, so callers override only the callbacks they need. BaseControllers
 * calls each one through runOnMainThread and stops calling after a cancel.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * Receives what a Controller reports, always on the main thread: onStart, then cached data
 * (onCacheComplete or onCacheFail) when it was asked for, then onNext and onComplete, or onError.
 */
public class Listener<T> {

    public void onStart(Controller controller) {
    }

    public void onCacheComplete(Controller controller, T result) {
    }

    public void onCacheFail(Controller controller) {
    }

    public void onNext(Controller controller, T result) {
    }

    /**
     * A result with extra values that came with it; by default only the result is passed on.
     */
    public void onNext(Controller controller, T result, Object... extras) {
        // BaseControllers calls this form only when extras were given.
        onNext(controller, result);
    }

    public void onComplete(Controller controller) {
    }

    public void onError(Controller controller, ClientException error) {
    }
}
