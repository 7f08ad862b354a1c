/*
 * Callbacks that ask for the next page and report whether one is already loading.
 */
package callara.client.android.uilibrary.mugen;

public interface MugenCallbacks {
    void onLoadMore();

    /**
     * While this says yes, no further onLoadMore is asked for.
     */
    boolean isLoading();
}
