/*
 * Reuses the user message settings screen for the news account, opening it with that account's uid
 * and then hiding the name and report views.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageSettingActivity;

/**
 * Settings of the chat with the news account (uid 10005): its background and clearing it; the
 * account has no space to open and is not reported.
 */
public class NewsSettingActivity extends UserMessageSettingActivity {
    private static final long NEWS_UID = 10005L;

    public static void launch(Activity activity) {
        if (activity != null) {
            // The uid goes in the "uid" extra for the inherited screen to read.
            activity.startActivity(new Intent(activity, NewsSettingActivity.class).putExtra("uid", NEWS_UID));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate, which sets up the views these ids find.
        findViewById(R.id.user_name).setVisibility(View.GONE);
        findViewById(R.id.report).setVisibility(View.GONE);
    }
}
