package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class CustomWebView extends AdvancedWebView {

    public CustomWebView(Activity activity) {
        super(activity);
    }

    /** Its screen's activity results; its clients open no picker, so no result is meant for the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Empty subclasses with no overrides; they behave exactly like the platform WebViewClient and
     * WebChromeClient.
     */
    public static class CustomWebViewClient extends WebViewClient {
    }

    public static class CustomWebChromeClient extends WebChromeClient {
    }
}
