/*
 * Handles coin tasks, coin records, invite codes and the mall index for one account at a time.
 * syncTasks is the only code that writes the task list into the account's cache under KEY_TASKS.
 * getUserTaskStatusList only reads it there and makes no request. So a fresh list needs
 * syncUserTaskStatusList or isFinishTask first, since both of them sync. The other methods pass
 * one store request through runCommandController, or through runDataController for the mall index.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExchangeHistoryListBean;
import callara.client.android.library.http.bean.GetMallIndexBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpServicesStore;
import callara.client.android.library.store.remote.HttpShopStore;

/**
 * Singleton for the coin tasks: the task list as last synced (kept in the account's cache), the
 * sync with the server, whether a task is done, using an invite code, the coin records; and the mall's index.
 */
public class ShopController extends BaseControllers {

    /**
     * Shared by the save in syncTasks and the read in getUserTaskStatusList; changing it on one
     * side only would make reads find nothing.
     */
    private static final String KEY_TASKS = "UserTaskStatusList";

    private static class SingletonHolder {
        public static final ShopController INSTANCE = new ShopController();
    }

    private ShopController() {
    }

    public static ShopController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The save happens only after the request returned, so a failed request throws before the
     * cache is touched and the last synced list stays.
     */
    private static GetScoreTaskListBean syncTasks(Account account, Controller controller) {
        GetScoreTaskListBean result = account.getHttpStoreManager().getStore(HttpServicesStore.class).getUserTaskStatusList(controller.getTag());
        account.getHttpCacheStoreManager().saveCache(result, KEY_TASKS);
        return result;
    }

    /** The list as last synced; an empty list before the first sync. */
    public Controller getUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<GetScoreTaskListBean> cache = account.getHttpCacheStoreManager().getCache(GetScoreTaskListBean.class, KEY_TASKS);
                    // A null cache means no sync has happened yet, and a new bean is sent instead
                    // of an error.
                    callNext(controller, cache == null ? new GetScoreTaskListBean() : cache.result);
                    callComplete(controller);
                } catch (Exception e) {
                    // Read failures are wrapped in ClientException; complete is sent only after a
                    // result.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    public Controller syncUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetScoreTaskListBean>() {
            @Override
            public GetScoreTaskListBean run(Controller controller) {
                return syncTasks(account, controller);
            }
        });
    }

    /** True when the task of that type has been done as many times as it counts (or it is not offered). */
    public Controller isFinishTask(final Account account, final int taskType, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Always syncs first, so each check costs a request and also refreshes the cached
                // list.
                GetScoreTaskListBean tasks = syncTasks(account, controller);
                for (ScoreTaskBean task : tasks.tasks) {
                    if (task.taskType == taskType) {
                        // With a limit of 3, a finishCount of 3 gives true and a finishCount of 2
                        // gives false.
                        return task.finishCount >= task.limit;
                    }
                }
                // A type missing from the synced list counts as finished.
                return true;
            }
        });
    }

    /** The account's coin records, newest first. */
    public Controller getExchangeHistory(final Account account, Listener<GetExchangeHistoryListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetExchangeHistoryListBean>() {
            @Override
            public GetExchangeHistoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getExchangeHistory(controller.getTag());
            }
        });
    }

    public Controller useInviteCode(final Account account, final String code, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The store's answer is passed on to the listener as is.
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).useInviteCode(controller.getTag(), code);
            }
        });
    }

    /** The mall's index; with needCache the last one loaded comes first. */
    public Controller getMallIndex(final Account account, boolean needCache, Listener<GetMallIndexBean> listener) {
        // needCache sets only the first cache flag; the second is always true.
        return runDataController(new ControllerCacheParams(needCache, true, "MallIndex"), account, listener, new ControllerRunnable<GetMallIndexBean>() {
            @Override
            public GetMallIndexBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShopStore.class).getMallIndex(controller.getTag());
            }
        });
    }
}
