/*
 * A WebView subclass that applies its settings in init from both constructors, so views made in
 * code and views inflated from layouts behave the same.
 */
package callara.client.android.uilibrary.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView set up for the app's pages (JavaScript, DOM storage, pages fitted to the screen) that
 * can be torn down with onDestroy when its screen goes away.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Leaves the parent, stops loading and frees the page.
     */
    public void onDestroy() {
        // Taking the view out of its parent first means the layout no longer holds or draws a
        // WebView that destroy has made unusable; no WebView call is valid after destroy, so it
        // comes last.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }
}
