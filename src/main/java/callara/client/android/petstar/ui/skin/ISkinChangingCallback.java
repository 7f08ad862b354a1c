/*
 * onStart is called before loading begins; then exactly one of onError or onComplete follows.
 */
package callara.client.android.petstar.ui.skin;

/**
 * Progress of SkinManager.changeSkin; all three calls arrive on the main thread.
 */
public interface ISkinChangingCallback {
    void onStart();

    void onError(Exception e);

    void onComplete();
}
