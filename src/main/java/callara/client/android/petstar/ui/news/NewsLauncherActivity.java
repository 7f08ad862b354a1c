/*
 * Entry screen for news that records a NEWS_LAUNCH statistics event on create. After creation,
 * visitors go to StartActivity and every other activity is closed. Logged-in users go to the news
 * section of MainActivity, and this screen finishes.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;

/**
 * news启动页
 */
public class NewsLauncherActivity extends PetstarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_LAUNCH));
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        if (getLoginAccount().isVistor()) {
            StartActivity.launch(this);
            ActivitiesHelper.getInstance().closeExcept(StartActivity.class);
        } else {
            MainActivity.launchToNews(getActivity());
            finish();
        }
    }
}
