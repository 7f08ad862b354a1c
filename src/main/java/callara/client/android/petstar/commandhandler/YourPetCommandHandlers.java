/*
 * Maps command names to screens: four names open MainActivity tabs, and web opens
 * PublicWebViewActivity. Any other name returns false, so the caller can treat the link another
 * way.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

/**
 * The app's own commands: "youchong://show", "news", "mall" and "me" open those tabs of the main
 * screen; "web?url=&title=" opens a page in the in-app web view.
 */
public class YourPetCommandHandlers extends CommandHandlers {

    public YourPetCommandHandlers(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean onCommand(Activity activity, String command, Uri uri) {
        if ("show".equals(command)) {
            MainActivity.launchToShow(activity);
        } else if ("news".equals(command)) {
            MainActivity.launchToNews(activity);
        } else if ("mall".equals(command)) {
            MainActivity.launchToMall(activity);
        } else if ("me".equals(command)) {
            MainActivity.launchToMe(activity);
        } else if ("web".equals(command) && !TextUtils.isEmpty(uri.getQueryParameter("url"))) {
            String title = uri.getQueryParameter("title");
            // A missing title is passed as an empty string, so the web screen never gets a null
            // title.
            PublicWebViewActivity.launch(activity, uri.getQueryParameter("url"), title == null ? "" : title);
        } else {
            return false;
        }
        return true;
    }
}
