/*
 * Wraps three HttpSettingStore requests in controllers: the two theme lists go through
 * runDataController with cache params, and buying a theme goes through runCommandController. Each
 * runnable hands the controller's tag to the store call.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.store.remote.HttpSettingStore;

/**
 * Settings requests of the theme screens: the theme shop, the user's themes and buying a theme.
 */
public class SettingController extends BaseControllers {

    /**
     * Holder class: the instance is built once, when getInstance first touches it.
     */
    private static class SingletonHolder {
        public static final SettingController INSTANCE = new SettingController();
    }

    public static SettingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SettingController() {
    }

    public Controller getThemeList(final Account account, boolean needCache, final long pageNextNo, final int pageSize,
                                   Listener<GetThemeList> listener) {
        // needCache fills both cache flags, and the page values go into the params as well as into
        // the request, so each page has its own params.
        return runDataController(new ControllerCacheParams(needCache, needCache, "ThemeList", pageNextNo, pageSize), account, listener,
                new ControllerRunnable<GetThemeList>() {
                    @Override
                    public GetThemeList run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpSettingStore.class).getThemeList(controller.getTag(), pageNextNo, pageSize);
                    }
                });
    }

    public Controller getMyThemeList(final Account account, boolean needCache, final long pageNextNo, final int pageSize,
                                     Listener<GetThemeList> listener) {
        // Same as getThemeList but under its own name in the params, so the shop list and the
        // user's list never share params.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MyThemeList", pageNextNo, pageSize), account, listener,
                new ControllerRunnable<GetThemeList>() {
                    @Override
                    public GetThemeList run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpSettingStore.class).getMyThemeList(controller.getTag(), pageNextNo, pageSize);
                    }
                });
    }

    public Controller exchangeTheme(final Account account, final long themeId, Listener<ExchangeBean> listener) {
        // No cache params are given here, unlike the two list calls; the listener gets whatever
        // the store call returns.
        return runCommandController(account, listener, new ControllerRunnable<ExchangeBean>() {
            @Override
            public ExchangeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpSettingStore.class).exchangeTheme(controller.getTag(), themeId);
            }
        });
    }
}
