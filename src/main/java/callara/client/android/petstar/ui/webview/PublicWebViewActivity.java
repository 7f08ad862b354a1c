/*
 * A screen for any web content. The static launch methods pack the url or html, the title and the
 * game details into Intent extras, and onCreate reads them back. The WebViewActivity callbacks
 * then build the title bar, load the content and supply the command handlers. isInterceptUrlTitle
 * and isInterceptUrlShowRightButton derive the base class's title and right-button behaviour from
 * the same extras.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a web page (or a piece of HTML) with the app's commands. A given title stays; without one
 * the page's title is shown. A game page gets a share button for the game.
 */
public class PublicWebViewActivity extends WebViewActivity {

    /**
     * Filled in onLoadWebView and handed to the base class by onGetCommandHandlers, which always
     * returns this same list instance.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    private String mUrl;
    private String mHtml;
    private String mTitle;
    private String mGameIcon;
    private String mGameIntroduce;
    /**
     * Only launchGame sets this extra. It adds the share button and turns off the base class's
     * right button.
     */
    private boolean mIsGame;

    private ThirdSharePannel mThirdSharePannel;

    /**
     * A null activity is ignored, so no screen opens and no error is raised.
     */
    public static void launch(Activity activity, String url, String title) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra("url", url)
                    .putExtra("title", title));
        }
    }

    /**
     * The html string itself travels in the Intent extras and is later loaded with loadHtml
     * instead of a URL.
     */
    public static void launchHtml(Activity activity, String html, String title) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra("html", html)
                    .putExtra("title", title));
        }
    }

    /** Opens a game; its name is the title, and the share button shares it with its icon and introduction. */
    public static void launchGame(Activity activity, String url, String icon, String name, String introduce) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra("url", url)
                    .putExtra("title", name)
                    .putExtra("game", true)
                    .putExtra("icon", icon)
                    .putExtra("introduce", introduce));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mHtml = intent.getStringExtra("html");
        mTitle = intent.getStringExtra("title");
        mIsGame = intent.getBooleanExtra("game", false);
        mGameIcon = intent.getStringExtra("icon");
        mGameIntroduce = intent.getStringExtra("introduce");
        // With neither a url nor html there is nothing to load, so the screen closes right away.
        if (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mHtml)) {
            finish();
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_public_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        // When no title is given, the bar is left free for the page's own title, which matches
        // isInterceptUrlTitle returning true.
        if (!TextUtils.isEmpty(mTitle)) {
            titleBar.setTitleView(mTitle);
        }
        if (mIsGame) {
            titleBar.setRightViewIsVisible();
            titleBar.setRightView(getString(R.string.share));
            titleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    shareGame();
                }
            });
        }
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        // The handler list is filled when loading starts, just before the content is requested.
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        // A non-empty url is always preferred, and when both extras are set the html is ignored.
        if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl);
        } else {
            loadHtml(mHtml);
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        // True exactly when no title was passed, so only then does the page's title fill the bar.
        return TextUtils.isEmpty(mTitle);
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        // Game screens return false, because their right slot already holds the share button set
        // up in onInitTitleBar.
        return !mIsGame;
    }

    private void shareGame() {
        // The panel is built on the first tap and then reused, so later taps show the same content
        // without rebuilding it.
        if (mThirdSharePannel == null) {
            // A null icon or introduction becomes an empty string, so the share texts never
            // contain the word null for them.
            String icon = mGameIcon == null ? "" : mGameIcon;
            String content = mGameIntroduce == null ? "" : mGameIntroduce;
            // Each target gets the game url passed through WebUrlConfig.getShareFromUrl with its
            // own share-from constant. Some targets take the title and introduction joined as
            // "name,introduction" with a single space as second text; others take them as separate
            // fields.
            mThirdSharePannel = new ThirdSharePannel.Builder(this)
                    .setWeiboParams(mTitle + "," + content, WebUrlConfig.getShareFromUrl(mUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon)
                    .setQQParams(mTitle, content, icon, WebUrlConfig.getShareFromUrl(mUrl, WebUrlConfig.SHARE_FROM_QQ))
                    .setQzoneParams(mTitle + "," + content, " ", icon, WebUrlConfig.getShareFromUrl(mUrl, WebUrlConfig.SHARE_FROM_QZONE))
                    .setWechatParams(mTitle, content, icon, WebUrlConfig.getShareFromUrl(mUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4)
                    .setWechatMomentsParams(mTitle + "," + content, " ", icon, WebUrlConfig.getShareFromUrl(mUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4)
                    .build();
        }
        mThirdSharePannel.show();
    }
}
