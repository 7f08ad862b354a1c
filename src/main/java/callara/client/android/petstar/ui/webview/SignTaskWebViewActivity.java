/*
 * Loads the fixed sign-in URL from WebUrlConfig with two command handlers in a list that
 * onGetCommandHandlers hands to the base class. The first is a local handler that turns the
 * signFinish command into a SignFinishEvent on the common event bus; the second is
 * YourPetCommandHandlers. The title comes from resources and is never replaced by the page's
 * title.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The daily sign-in page of the coin tasks. When the page reports "youchong://signFinish", the
 * task list is told that today's sign-in is done.
 */
public class SignTaskWebViewActivity extends WebViewActivity {

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SignTaskWebViewActivity.class));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_public_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(getString(R.string.sign_task_title));
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        // The local handler is added before YourPetCommandHandlers. For any command other than
        // signFinish it returns false, marking that command as not handled here.
        mCommandHandlersList.add(new CommandHandlers(this) {
            @Override
            protected boolean onCommand(Activity activity, String command, Uri uri) {
                if (!"signFinish".equals(command)) {
                    return false;
                }
                // Every subscriber of the common bus receives the event, and this screen keeps
                // running after posting it.
                EventBusUtil.getInstance().getCommonEventBus().post(new SignFinishEvent());
                return true;
            }
        });
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(WebUrlConfig.SIGN_TASK_URL);
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        // False keeps the resource title set in onInitTitleBar even after the page has loaded.
        return false;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
