package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpServicesStore;

/**
 * Singleton for the pet expense book: own categories and the spending report of a year or month.
 */
public class TallyController extends BaseControllers {

    private static class SingletonHolder {
        public static final TallyController INSTANCE = new TallyController();
    }

    private TallyController() {
    }

    public static TallyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller addCategory(final Account account, final String name, Listener<TallyCategoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<TallyCategoryBean>() {
            @Override
            public TallyCategoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).addTallyCategory(controller.getTag(), name);
            }
        });
    }

    /** date is "yyyy" for a year's report or "yyyyMM" for a month's. */
    public Controller summaryReport(final Account account, boolean needCache, final String date, Listener<TallyReportListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "TallySummaryReport", date), account, listener,
                new ControllerRunnable<TallyReportListBean>() {
                    @Override
                    public TallyReportListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpServicesStore.class).tallySummaryReport(controller.getTag(), date);
                    }
                });
    }
}
