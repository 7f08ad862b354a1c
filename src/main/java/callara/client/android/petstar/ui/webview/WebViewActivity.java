/*
 * Hosts one web view for subclasses, sending every URL through a command check and, for shop-host
 * URLs, a signing step before it loads. onPostCreate sets things up in order: the title bar, then
 * the views (the web view is built in code and added to the layout), then settings and clients,
 * then the subclass hooks onInitView and onLoadWebView. The web view client repeats the command
 * check and signing on every navigation. A JavaScript bridge named local_obj reports whether the
 * page includes the petclient script, and goBack reads that report through mHaveJs. Back presses
 * go first to the subclass's command handlers, then to the page script, the web history or the
 * activity.
 */
package callara.client.android.petstar.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.webview.CustomWebView;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import yourpet.client.android.sign.NativeLibUtil;

/**
 * Subclasses supply a layout holding the titleBar, loadingView, progressBar and webLayout ids,
 * plus the title bar setup, the first load and the command handlers; the base class owns the web
 * view's lifecycle.
 */
public abstract class WebViewActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ProgressBar mProgressBar;
    /**
     * Created in bindViews rather than inflated, so it stays null until onPostCreate has run.
     */
    private CustomWebView mWebView;
    private FrameLayout mWebLayout;

    /**
     * 是否有Js库文件
     */
    private boolean mHaveJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up later in onPostCreate, so the
        // layout must already hold every id that bindViews and initTitleBar expect.
        setContentView(onGetContentViewLayoutId());
    }

    /**
     * Called at the end of onPageFinished, after the title and the second left button have been
     * updated; the default does nothing.
     */
    public void onLoadUrlFinished(WebView view, String url) {
    }

    /**
     * When true, both onReceivedTitle and onPageFinished copy the page title into the title bar.
     */
    public boolean isInterceptUrlTitle() {
        return true;
    }

    /**
     * When true, every page start reads petTitle and petCallback from the URL to show or hide the
     * right button.
     */
    public abstract boolean isInterceptUrlShowRightButton();

    public abstract int onGetContentViewLayoutId();

    public abstract void onInitTitleBar(TitleBar mTitleBar);

    public abstract void onInitView();

    public abstract void onLoadWebView(WebView webView, LoadingView loadingView);

    /**
     * Called afresh by executeCommand for youchong: URLs and by goBack; both callers treat null or
     * an empty list as having no handlers.
     */
    public abstract List<CommandHandlers> onGetCommandHandlers();

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The order matters: the title bar must exist before the page callbacks that write to it
        // are attached, and the web view must be configured before the subclass loads anything in
        // onLoadWebView.
        initTitleBar();
        bindViews();
        initializeViews();
        onInitView();
        //关于加载逻辑，在子类实现
        onLoadWebView(mWebView, mLoadingView);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Retries only when the loading view is in its failed state; reload reuses the web view's
        // current URL and calculates no new sign.
        if(mLoadingView.isLoadFail()){
            mLoadingView.setLoading(false);
            reload();
        }
    }

    /**加载URL*/
    protected void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A URL that executeCommand handles (an app package, a video, a phone or message
            // scheme, or a youchong: command) closes this activity instead of being loaded.
            if (executeCommand(url)) {
                finish();
            } else {
                String newUrl = url;
                // Common parameters are added before signing, so the sign covers them whenever the
                // URL targets the shop host; the log prints the URL as it was passed in.
                newUrl = WebUrlConfig.addCommonParams(newUrl);
                newUrl = calculateSignUrl(newUrl);
                LogUtils.d("YourPetWebView", "WebView load url :" + url + " addParams and calculateSign");
                mWebView.loadUrl(newUrl);
            }
        }
    }

    /**加载HTML*/
    protected void loadHtml(String html){
        if(!TextUtils.isEmpty(html)){
            LogUtils.d("YourPetWebView","WebView load html :"+html);
            // Loads the markup directly with no base URL; null or empty html is ignored.
            mWebView.loadData(html, "text/html", "UTF-8");
        }
    }

    /**重新加载*/
    protected void reload(){
        // Reloads the URL the web view last navigated to, which already carries any earlier sign
        // and timestamp.
        String url = mWebView.getUrl();
        LogUtils.d("YourPetWebView","WebView reload: "+url);
        mWebView.loadUrl(url);
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The back arrow shares goBack with the hardware back key, so both go through the
                // same handler chain.
                goBack();
            }
        });
        onInitTitleBar(mTitleBar);
    }

    private void bindViews(){
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) findViewById(R.id.webLayout);
        // Built with the activity as its context; onDestroy detaches it from webLayout before
        // destroying it.
        mWebView = new CustomWebView(this);
        mWebLayout.addView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Exposes InJavaScriptLocalObj to page script as window.local_obj, which the showSource
        // probes injected at 40% progress and on page finish depend on.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        WebSettings mWebSettings = mWebView.getSettings();
        // The user agent has the form Client-Android-3.1.0-<model>-<name>, built from DeviceUtils.
        mWebSettings.setUserAgentString("Client-Android-3.1.0-" + DeviceUtils.getDeviceModel()
                + "-" + DeviceUtils.getDeviceName());
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
        mWebSettings.setAllowFileAccess(true);// 设置可以访问文件
        mWebSettings.setLoadWithOverviewMode(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSavePassword(false);
        // Each guarded setting is applied only on API levels at or above the named version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebSettings.setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mWebSettings.setBlockNetworkLoads(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
        }
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setSoundEffectsEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);

        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Requests focus on press and release so that page inputs can take keyboard focus;
                // it returns false so the web view still handles the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consumes every long click here, so it never reaches the web view's default
                // long-press handling.
                return true;
            }
        });
    }

    protected void showRightTitleView(String url){
        // getQueryParameter returns "" when the URL can't be parsed and may return null for a
        // missing parameter; TextUtils.isEmpty treats both the same way.
        final String mRightTitle = getQueryParameter(url, "petTitle");
        final String mPetCallback = getQueryParameter(url, "petCallback");
        // The callback must look like a dotted JavaScript identifier path because it is spliced
        // into a javascript: URL. For example "app.share" passes, while "share()" and "a;b" fail
        // and hide the button.
        if (!TextUtils.isEmpty(mRightTitle) && !TextUtils.isEmpty(mPetCallback)
                && mPetCallback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            setRightView(mRightTitle, mPetCallback);
        } else {
            mTitleBar.setRightViewIsGone();
        }
    }

    private void setRightView(final String rightStr, final String mPetCallback) {
        mTitleBar.setRightViewIsVisible();
        mTitleBar.setRightView(rightStr);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Calls the named function with no arguments in the current page; for example,
                // petCallback=app.share runs javascript:app.share().
                mWebView.loadUrl("javascript:" + mPetCallback + "()");
            }
        });
    }

    private class MyWebChromeClient extends CustomWebView.CustomWebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 is changed to 0, so the bar empties once loading completes instead of
            // staying full.
            if(newProgress == 100){
                newProgress = 0;
            }
            mProgressBar.setProgress(newProgress);
            // The match is exact, so the probe runs only if some callback reports exactly 40;
            // onPageFinished runs the same probe on every page anyway.
            if (newProgress == 40) {
                // check if contains petclient
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title equal to the string resource pet_text_1368 is blanked, not shown.
            if(PetStringUtil.getString(R.string.pet_text_1368).equals(title)){
                title = "";
            }
            if(isInterceptUrlTitle()){
                mTitleBar.setTitleView(title);
            }
        }
    }

    private class MyWebViewClient extends CustomWebView.CustomWebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Runs on every page start, so the right button always matches the new URL's
            // parameters.
            if (isInterceptUrlShowRightButton()) {
                showRightTitleView(url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if(isInterceptUrlTitle()){
                mTitleBar.setTitleView(webView.getTitle());
            }
            // Sends the full html element markup back to showSource, which sets mHaveJs when it
            // finds /js/petclient.js; only goBack clears the flag.
            mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // When there is history, a second left button closes the whole activity, while the
            // back arrow still steps through history via goBack.
            if(mWebView.canGoBack()){
                mTitleBar.setLeftView2(PetStringUtil.getString(R.string.pet_text_492));
                mTitleBar.setLeftViewOnClickListener2(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        finish();
                    }
                });
            }else{
                mTitleBar.setLeftView2IsGone();
            }
            onLoadUrlFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode,String description, String failingUrl){
            // Shows the failed state; tapping it reloads only when the network is available, and
            // otherwise the tap does nothing.
            mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        mLoadingView.setLoading(false);
                        reload();
                    }
                }
            });
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error){
            // Any certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url){
            // Returns true for handled commands and for re-signed URLs, which are loaded as a new
            // request; only URLs left unchanged by signing fall back to the base client's
            // decision.
            boolean result = true;
            if (executeCommand(url)) {
                result = true;
            } else {
                String newUrl = calculateSignUrl(url);
                // calculateSignUrl returns the same string when no sign is needed or one is
                // already present. The signed URL contains &sign=, so on its second pass it is
                // unchanged and takes this branch, which stops the loop.
                if(url.equals(newUrl)){
                    result = super.shouldOverrideUrlLoading(webView, url);
                }else {
                    LogUtils.d("YourPetWebView", "WebView load url :" + url + " calculateSigned");
                    webView.loadUrl(newUrl);
                }
            }
            return result;
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Called from page script through the local_obj bridge; it only ever sets the flag,
            // never clears it.
            if(!TextUtils.isEmpty(html) && html.contains("/js/petclient.js")){
                mHaveJs = true;
            }
        }
    }

    public String getQueryParameter(final String URL, final String paramter) {
        // A URL that fails to parse, or a lookup that throws, gives ""; a parameter that is merely
        // absent gives whatever Uri.getQueryParameter returns.
        final Uri uri = UriUtils.parseUri(URL);
        if (uri != null) {
            try {
                return uri.getQueryParameter(paramter);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public boolean executeCommand(final String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // The suffix checks look at the whole URL, so a query string after .apk or .mp4
            // prevents a match. Each branch reports the URL as handled only when some activity can
            // take the intent; otherwise false lets the caller load it normally.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                // Video and tel/sms/mms viewers start with FLAG_ACTIVITY_NEW_TASK, while the apk
                // branch starts without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("smsto:")
                    || url.startsWith("mms:")
                    || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.startsWith("youchong:")) {
                List<CommandHandlers> handlersList = onGetCommandHandlers();
                if (handlersList != null && !handlersList.isEmpty()) {
                    // The first handler that returns true wins, and later handlers are not asked.
                    for (CommandHandlers handlers : handlersList) {
                        if (handlers.executeCommand(url)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean isNeedSignUrl(String url) {
        Uri uri = Uri.parse(url);
        return isNeedSignUrl(uri);
    }

    private boolean isNeedSignUrl(Uri uri) {
        // A prefix match on the full string, so only URLs beginning with BaseApplication.HOST_SHOP
        // get signed.
        if (uri != null && uri.toString().startsWith(BaseApplication.HOST_SHOP)) {
            return true;
        }
        return false;
    }

    private boolean isSigned(String url) {
        Uri uri = Uri.parse(url);
        return isSigned(uri);
    }

    private boolean isSigned(Uri uri) {
        // Detects an earlier sign by the substring &sign=, which calculateSignUrl always produces
        // because sign is added after the fixed parameters.
        if (uri != null && uri.toString().contains("&sign=")) {
            return true;
        }
        return false;
    }

    protected String calculateSignUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (isNeedSignUrl(url) && !isSigned(url)) {
                // One timestamp feeds both maps, so the t that is signed equals the t that is
                // sent.
                long now = System.currentTimeMillis();

                // appendParams keeps insertion order for the output URL. signParams is a TreeMap,
                // so the signed string lists keys in sorted order; only signParams carries
                // deviceId, which is signed but never sent.
                Map<String, String> appendParams = new LinkedHashMap<String, String>();
                appendParams.put("version", String.valueOf(310));
                appendParams.put("plat", String.valueOf(1));
                appendParams.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                appendParams.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                appendParams.put("t", String.valueOf(now));

                Map<String, String> signParams = new TreeMap<String, String>();
                signParams.put("deviceId", String.valueOf(BaseApplication.app.getInstallationId()));
                signParams.put("version", String.valueOf(310));
                signParams.put("plat", String.valueOf(1));
                signParams.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                signParams.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                signParams.put("t", String.valueOf(now));

                Set<String> parameterNames = uri.getQueryParameterNames();
                if (parameterNames != null && !parameterNames.isEmpty()) {
                    for (String name : parameterNames) {
                        String value = uri.getQueryParameter(name);
                        // Values are signed in URL-encoded form, and empty values are left out of
                        // both maps. A query key that matches a fixed name such as version or t
                        // replaces that entry in both maps.
                        value = value == null ? null : URLEncoder.encode(value);
                        if (!TextUtils.isEmpty(value)) {
                            signParams.put(name, value);
                            appendParams.put(name, value);
                        }
                    }
                }
                StringBuilder merge = new StringBuilder();
                Set<String> keySet = signParams.keySet();
                for (String key : keySet) {
                    merge.append(key).append("=").append(signParams.get(key)).append("&");
                }
                // Drops the trailing &, which always exists because signParams always holds six
                // fixed entries. For example, {a=1, t=5, version=310} becomes
                // "a=1&t=5&version=310".
                merge.deleteCharAt(merge.length() - 1);

                String mergeString = merge.toString();

                Context context = BaseApplication.app.getApplicationContext();
                // The bytes of the sorted string go through NativeLibUtil.sign1, the result is
                // Base64-encoded, and the MD5 of that text becomes the sign.
                String tempMergeSign = Base64.encodeToString(NativeLibUtil.getInstance().sign1(context, false, mergeString.getBytes(), 2, 1), 2);
                String sign = MD5.md5(tempMergeSign);

                // Added last, so it always follows a & near the end of the rebuilt query.
                appendParams.put("sign", sign);

                // https://host.example?a=1&b=2&c=3&....
                StringBuilder newUrl = new StringBuilder(url);
                // When a ? is present, everything after it is cut and rebuilt from appendParams,
                // so the original query parameters survive only through the values parsed above; a
                // URL without ? just gets one appended.
                if (url.indexOf("?") > 0) {
                    newUrl.delete(newUrl.indexOf("?") + 1, newUrl.length());
                } else {
                    newUrl.append("?");
                }
                for (String key : appendParams.keySet()) {
                    String encodedKey = key == null ? "" : URLEncoder.encode(key);
                    newUrl.append(encodedKey).append("=").append(URLEncoder.encode(appendParams.get(key))).append("&");
                }
                // Removes the final &, which always exists because appendParams is never empty.
                newUrl.deleteCharAt(newUrl.length() - 1);
                url = newUrl.toString();
            }
        } catch (Exception e) {
            // On any exception the url is returned as it came in, unsigned.
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack(){
        // Command handlers get the first chance, and the first one that consumes the press stops
        // all further back handling.
        List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
        if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
            for (CommandHandlers commandHandlers : commandHandlersList) {
                boolean consume = commandHandlers.onBackPressed();
                if (consume) {
                    return;
                }
            }
        }
        // When mLoadingView.isShowContent() is true, back leaves the activity without touching the
        // web history.
        if(mLoadingView.isShowContent()){
            super.onBackPressed();
        }else if (mHaveJs){
            mHaveJs = false;
            mWebView.loadUrl("javascript:jumpUrl()");
        } else if (mWebView.canGoBack()) {
            mHaveJs = false;
            // Exceptions from goBack are swallowed, so that press simply does nothing.
            try {
                mWebView.goBack();
            }catch (Exception e){
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the web view from its parent before CustomWebView.onDestroy; both steps are
        // null-checked because the views exist only after onPostCreate.
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web view after the activity's own handling.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }
}
