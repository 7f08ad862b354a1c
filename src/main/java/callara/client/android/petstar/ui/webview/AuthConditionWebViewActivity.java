/*
 * Shows a web page loaded from WebUrlConfig.AUTHCONDITION_URL inside the shared WebViewActivity
 * frame, with a fixed title and a bottom view that opens AuthConditionActivity. The base class
 * drives the screen through the overridden hooks: a layout id, title-bar setup, view setup,
 * web-view loading and a command-handler list. onLoadWebView fills mCommandHandlersList, and
 * onGetCommandHandlers returns that same list instance.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuthConditionWebViewActivity extends WebViewActivity{
    
    /**
     * Filled in onLoadWebView and returned as-is by onGetCommandHandlers, so anything added here
     * is what the base class sees when it asks for handlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();
    private TextView mAuthConditionView;

    /**
     * A null activity makes this a no-op instead of throwing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AuthConditionWebViewActivity.class));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_authcondition_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1404));
    }
    @Override
    public void onInitView() {
        // The cast and listener assume the layout from onGetContentViewLayoutId contains a
        // TextView with id bottom_view.
        mAuthConditionView = (TextView) findViewById(R.id.bottom_view);
        mAuthConditionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The outer instance's getActivity() supplies the context, since inside the
                // anonymous listener plain this is the listener itself.
                AuthConditionActivity.launch(AuthConditionWebViewActivity.this.getActivity());
            }
        });
    }

    @Override
    public void onLoadWebView(WebView webview,LoadingView loadingView) {
        // The handler is bound to this activity and added before the page load is started.
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(WebUrlConfig.AUTHCONDITION_URL);
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
