/*
 * Shows the signed-in user's coin and diamond balances with an ad banner, pull-to-refresh, and
 * links to the mall, tasks, charging, records and a rule page. Balances first come from the login
 * account in onPostCreate, then from the wallet request in loadUserInfo, which onCheckData and
 * each pull-to-refresh start. A single controller field holds the wallet request, so a new request
 * cancels the old one and onRelease cancels the last. The banner follows the lifecycle: it scrolls
 * between onResume and onPause and is released in onDestroy.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.IntentUtils;

/**
 * 金币页面
 */
public class CoinAccountActivity extends PetstarActivity {

    private PullToRefreshView mPullToRefreshView;
    private AdsView mBannerView;

    /**
     * Holds the wallet request in flight, if any, and is replaced by each loadUserInfo call.
     */
    private Controller mGetUserCoinController;
    private TextView mTvGold;
    private TextView mTvDiamond;

    public static void launch(Activity context) {
        if (context != null) {
            // A null activity is ignored. Any CoinAccountActivity that the helper already tracks
            // is closed first, so the new one replaces it instead of stacking on top.
            ActivitiesHelper.getInstance().closeTarget(CoinAccountActivity.class);
            Intent intent = new Intent(context, CoinAccountActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_account);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Shows the balances the login account already holds, so numbers appear before the wallet
        // request returns.
        refreshGodInfo(getLoginAccount().getCoin(), getLoginAccount().getDiamond());
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        loadUserInfo();
        if (mBannerView != null) {
            mBannerView.checkData();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Ends the last wallet request, which loadUserInfo or a refresh may have left running.
        cancelController(mGetUserCoinController);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner only auto-scrolls while the screen is in the foreground; onPause stops it.
        startViewpagerScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            mBannerView.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setRightView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_403));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
            	StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070012));
                CoinRecordsActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads both the balances and the banner; the wallet listener ends the
                // pull indicator.
                loadUserInfo();
                if (mBannerView != null) {
                    mBannerView.refreshData();
                }
            }
        });
        mBannerView = (AdsView) findViewById(R.id.banner);
        // The value 14 is passed to AdsView as given, and the listener decides how a tapped ad
        // opens from its openType.
        mBannerView.loadData(14, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ad) {
                // openType 1 opens redirectUrl in the in-app web view with content as the third
                // argument, 2 hands redirectUrl to YourPetCommandHandlers, and 3 opens it as an
                // outside link; any other value does nothing.
                if (ad.openType == 1) {
                    PublicWebViewActivity.launch(CoinAccountActivity.this.getActivity(), ad.redirectUrl, ad.content);
                } else if (ad.openType == 2) {
                    YourPetCommandHandlers command = new YourPetCommandHandlers(getActivity());
                    command.executeCommand(ad.redirectUrl);
                } else if (ad.openType == 3) {
                    Intent intent = IntentUtils.openLink(ad.redirectUrl);
                    // The link opens only if some activity can handle the intent; otherwise a
                    // toast is shown instead of starting it.
                    if (IntentUtils.isIntentAvailable(CoinAccountActivity.this.getActivity(), intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                    }
                }
            }
        });
        mTvGold = (TextView) findViewById(R.id.tv_gold);
        mTvDiamond = (TextView) findViewById(R.id.tv_diamond);
        //金币兑换
        findViewById(R.id.tv_exchange).setOnClickListener(mOnClickListener);
        //免费获取
        findViewById(R.id.tv_free_obtain).setOnClickListener(mOnClickListener);
        //充值
        findViewById(R.id.tv_recharge).setOnClickListener(mOnClickListener);
        //规则说明
        findViewById(R.id.help).setOnClickListener(mOnClickListener);
    }

    private void loadUserInfo() {
        // The earlier request is cancelled before a new one is stored, so repeated refreshes keep
        // only one request in this field.
        cancelController(mGetUserCoinController);
        mGetUserCoinController = UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo userWalletInfo) {
                // Both cached data and each network result update the labels, and a null result
                // leaves them as they are.
                if (userWalletInfo != null) {
                    refreshGodInfo(userWalletInfo.coin, userWalletInfo.diamond);
                }
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo userWalletInfo) {
                if (userWalletInfo != null) {
                    refreshGodInfo(userWalletInfo.coin, userWalletInfo.diamond);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Ends the pull indicator after a successful load; an error marks it failed
                // instead.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mPullToRefreshView.setRefreshFail();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    private void refreshGodInfo(int goldNum, int diamondNum) {
        // Numbers are shown as plain integers, with no grouping; for example, 1250 coins shows as
        // "1250".
        mTvGold.setText(String.valueOf(goldNum));
        mTvDiamond.setText(String.valueOf(diamondNum));
    }

    /**
     * Routes taps by view id, and each branch both logs a statistics event and opens its page.
     */
    private OnCommonClickListener mOnClickListener = new OnCommonClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.tv_exchange) {
                //金币兑换
                MainActivity.launchToMall(getActivity());
                // The mall is launched first, and then activities other than MainActivity are
                // closed through ActivitiesHelper.
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13114));
            } else if (v.getId() == R.id.tv_free_obtain) {
                //免费获取
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070010));
                CoinTasksActivity.launch(getActivity());
            } else if (v.getId() == R.id.tv_recharge) {
                //充值
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070011));
                DiamondChargeActivity.launch(getActivity());
            } else if (v.getId() == R.id.help) {
                //规则说明
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070009));
                // Uses the same web view launch as openType 1 ads, with a fixed address and title
                // string.
                PublicWebViewActivity.launch(CoinAccountActivity.this, WebUrlConfig.COIN_SHOP_HELPER,
                        PetStringUtil.getString(R.string.coin_rule_webpage_title));
            }
        }
    };
}
