package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class CustomWebView extends AdvancedWebView {

    public CustomWebView(Activity activity) {
        super(activity);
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
