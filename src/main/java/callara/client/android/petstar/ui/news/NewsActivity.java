/*
 * Shows a NewsFragment in its own screen. launch starts it from any non-null activity, the
 * fragment is attached in onPostCreate, and back presses are offered to the fragment first.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.NewsFragment;

public class NewsActivity extends PetstarActivity{
    private NewsFragment mNewsFragment;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity,NewsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
    }
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // commitAllowingStateLoss does not throw if the state is already saved, but the
        // transaction can then be lost.
        mNewsFragment = NewsFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.user_list, mNewsFragment, "news").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when no fragment exists yet or the fragment returns false.
        if(mNewsFragment == null || !mNewsFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
