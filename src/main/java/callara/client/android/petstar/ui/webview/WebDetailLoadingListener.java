/*
 * A single callback without arguments; implementers learn only that loading has completed.
 */
package callara.client.android.petstar.ui.webview;

/**
 * Told when the web page of a detail screen (news, study, weekly party) has finished loading, so
 * the screen can show what it keeps back until then.
 */
public interface WebDetailLoadingListener {

    void onDataLoadComplete();
}
