/*
 * Hosts the four main tabs, where switchTab is the only place fragments are added, shown or
 * hidden. The tab index is the shared key: it selects a TAGS entry, a TAB_IDS button and a case in
 * newTabFragment. The tab comes from the launch extra, from saved state after recreation, or from
 * onNewIntent when the screen is already open. onBackPressed lets the news fragment take back
 * first when its tab is showing.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import callara.client.android.library.controller.OccupationController;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The main screen: four tabs (show, news, mall, me) over a bottom bar. Each tab's fragment is
 * made the first time the tab is chosen and kept, hidden, while another tab shows. A launch to
 * a tab while the screen is open switches the open screen to it.
 */
public class MainActivity extends PetstarActivity {

    /**
     * These values index TAGS and TAB_IDS, so all three must keep the same order.
     */
    public static final int TAB_SHOW = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_MALL = 2;
    public static final int TAB_ME = 3;

    private static final String EXTRA_TAB = "tab";
    /** Fragment tags; "news" is the tag NewsListFragment looks its host up by. */
    private static final String[] TAGS = {"show", "news", "mall", "me"};
    private static final int[] TAB_IDS = {R.id.tab_show, R.id.tab_news, R.id.tab_mall, R.id.tab_me};

    /**
     * -1 means no tab shown yet, so the first switchTab is never skipped as a repeat.
     */
    private int mCurrentTab = -1;

    public static void launch(Activity activity) {
        launch(activity, TAB_SHOW);
    }

    /**
     * Same as launch: both open the show tab.
     */
    public static void launchToShow(Activity activity) {
        launch(activity, TAB_SHOW);
    }

    public static void launchToNews(Activity activity) {
        launch(activity, TAB_NEWS);
    }

    public static void launchToMall(Activity activity) {
        launch(activity, TAB_MALL);
    }

    public static void launchToMe(Activity activity) {
        launch(activity, TAB_ME);
    }

    /** After sign-up the new account starts on its own tab, with the add-pet screen over it for a first pet. */
    public static void launchFromRegister(Activity activity) {
        // Both intents are started from the caller, and the add-pet one is started second, so it
        // opens above the main screen.
        launch(activity, TAB_ME);
        AddPetActivity.launchToRegister(activity);
    }

    private static void launch(Activity activity, int tab) {
        if (activity != null) {
            // CLEAR_TOP with SINGLE_TOP reuses an open main screen: screens above it close and it
            // receives onNewIntent instead of being created again.
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_TAB, tab));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    switchTab(tab);
                }
            });
        }
        int tab = getIntent().getIntExtra(EXTRA_TAB, TAB_SHOW);
        if (savedInstanceState != null) {
            // The saved tab wins over the intent, so a screen recreated on the me tab returns to
            // me rather than to the tab it was first launched with.
            tab = savedInstanceState.getInt(EXTRA_TAB, tab);
        }
        switchTab(tab);
        // the occupations the profile's editor offers, kept in the app's files
        OccupationController.getInstance().checkOccupationUpdate(getLoginAccount(), null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent without the extra falls back to the current tab, which switchTab then ignores.
        switchTab(intent.getIntExtra(EXTRA_TAB, mCurrentTab));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, mCurrentTab);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void switchTab(int tab) {
        // Out-of-range values such as 4, and taps on the tab already shown, do nothing.
        if (tab < TAB_SHOW || tab > TAB_ME || tab == mCurrentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Fragments are found by tag, so after recreation the restored ones are reused instead
            // of added a second time.
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.main_content, newTabFragment(i), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        // commitNow applies the change before returning, so the new fragment exists when
        // mCurrentTab is set. Allowing state loss lets the call go through even after the state
        // has been saved.
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_NEWS:
                return NewsFragment.newInstance(false);
            case TAB_MALL:
                return new MallFragment();
            case TAB_ME:
                return new MeFragment();
            default:
                // The default case covers TAB_SHOW.
                return new ShareFragment();
        }
    }

    /** The news tab may use back to close its video first. */
    @Override
    public void onBackPressed() {
        Fragment news = getSupportFragmentManager().findFragmentByTag(TAGS[TAB_NEWS]);
        // The news fragment is asked first only when its tab is showing; true means it used the
        // back press.
        if (mCurrentTab == TAB_NEWS && news != null && ((NewsFragment) news).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
