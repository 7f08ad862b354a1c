/*
 * Decides where the app goes at launch. onCreate compares the installed versionCode with the guide
 * version stored in SystemPreferencesStore and saves the new one at once. It then either forwards
 * a logged-in account and finishes, or builds the visitor screen with login and sign-up buttons.
 * launch passes an optional tip as an extra, and showTip reads it back.
 */
package callara.client.android.petstar.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;

/**
 * The launcher. A logged-in account goes straight on to the main screen; a visitor chooses
 * between logging in and signing up. A tip (the reason of a logout) is shown when one is given.
 * The first start of each app version shows the version guide: over the start screen for a
 * visitor, in place of the main screen for an account (the guide then opens it).
 */
public class StartActivity extends PetstarActivity {

    /**
     * Extra key shared by launch and showTip.
     */
    private static final String EXTRA_TIP = "tip";

    /**
     * Callers may be the Application, so the start screen opens in a new task when the context is
     * not an activity.
     */
    public static void launch(Context context) {
        launch(context, null);
    }

    public static void launch(Context context, String tip) {
        if (context != null) {
            Intent intent = new Intent(context, StartActivity.class).putExtra(EXTRA_TIP, tip);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, with 12 stored and 13 installed, newVersion is true and 13 is saved, so the
        // next start skips the guide.
        int version = AndroidUtils.getPackageInfo(this).versionCode;
        boolean newVersion = SystemPreferencesStore.getInstance().getGuideVersion(this) != version;
        if (newVersion) {
            // Saved before any screen opens, so the guide is shown at most once per version even
            // if it is left early.
            SystemPreferencesStore.getInstance().saveGuideVersion(this, version);
        }
        // A logged-in account skips the choice and opens the main screen.
        if (!getLoginAccount().isVistor()) {
            if (newVersion) {
                GuideVersionActivity.launch(getActivity());
            } else {
                MainActivity.launch(getActivity());
            }
            // Finishing keeps the start screen out of the back stack under the main screen or the
            // guide.
            finish();
            return;
        }
        // The layout is built only on the visitor path; the logged-in path returns before this
        // line.
        setContentView(R.layout.activity_start);

        findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                LoginActivity.launch(getActivity());
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                RegisterActivity.launch(getActivity());
            }
        });
        // A tip is shown only to visitors; on the logged-in path it is never read.
        showTip(getIntent());
        if (newVersion) {
            // The guide starts after this screen is built, so it opens on top of it.
            GuideVersionActivity.launch(getActivity());
        }
    }

    private void showTip(Intent intent) {
        String tip = intent.getStringExtra(EXTRA_TIP);
        // A missing or empty tip shows nothing.
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.show(getContext(), tip);
        }
    }
}
