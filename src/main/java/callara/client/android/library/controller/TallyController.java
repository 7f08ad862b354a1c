/*
 * Wraps the expense-book calls of HttpServicesStore in controllers. Reads (report, categories,
 * entry list) go through runDataController, with a ControllerCacheParams that says whether to read
 * or save a cache entry and under what key. Writes go through runCommandController. addTally alone
 * drives its controller by hand with callStart, callNext, callComplete and callError, because
 * booking the entry has to wait for ImagesUploader to finish. Every store call gets the
 * controller's tag as its first argument.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.store.remote.HttpServicesStore;

import java.util.Collections;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton for the pet expense book: categories, entries and the spending report of a year or month.
 */
public class TallyController extends BaseControllers {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class. The JVM runs
     * class initialization once, so concurrent first calls share one instance.
     */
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
                // Returns the category the server created; it is not cached and no event is
                // posted.
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).addTallyCategory(controller.getTag(), name);
            }
        });
    }

    /** date is "yyyy" for a year's report or "yyyyMM" for a month's. */
    public Controller summaryReport(final Account account, boolean needCache, final String date, Listener<TallyReportListBean> listener) {
        // needCache decides both whether to read and whether to save. The key includes date, so a
        // year's report and a month's report are cached apart.
        return runDataController(new ControllerCacheParams(needCache, needCache, "TallySummaryReport", date), account, listener,
                new ControllerRunnable<TallyReportListBean>() {
                    @Override
                    public TallyReportListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpServicesStore.class).tallySummaryReport(controller.getTag(), date);
                    }
                });
    }

    public Controller getCategories(final Account account, Listener<TallyCategoryListBean> listener) {
        // A key is named, but reading and saving are both off, so categories always come from the
        // server.
        return runDataController(new ControllerCacheParams(false, false, "TallyCategories"), account, listener,
                new ControllerRunnable<TallyCategoryListBean>() {
                    @Override
                    public TallyCategoryListBean run(Controller controller) {
                        return store(account).getTallyCategories(controller.getTag());
                    }
                });
    }

    /** Uploads the picture first (when there is one), then books the entry; money is in cents. */
    public Controller addTally(final Account account, final long categoryId, final long money, final String content, Uri picture,
                               final long createTime, Listener<TallyBean> listener) {
        // The controller is created here because the upload callback has to reach it after this
        // method has returned it.
        final Controller controller = new Controller(account, listener);
        // Start is signalled before the upload begins, so the listener knows the work is under way
        // during the picture upload too.
        callStart(controller);
        // A null picture becomes an empty list, so ImagesUploader always gets a list.
        List<Uri> pictures = picture == null ? Collections.<Uri>emptyList() : Collections.singletonList(picture);
        ImagesUploader.upload(account, pictures, new ImagesUploader.Callback() {
            @Override
            public void onUploaded(final List<String> urls) {
                // The store call blocks on the network, so it is posted to the async HTTP thread
                // instead of running inside the callback.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        // Checked after the upload and before booking, so a cancel made during the
                        // upload keeps the entry from being written and the listener hears nothing
                        // more.
                        if (controller.isCancel()) {
                            return;
                        }
                        try {
                            TallyBean tally = store(account).addTally(controller.getTag(), categoryId, money, content,
                                    urls.isEmpty() ? null : urls.get(0), createTime);
                            // The result is delivered before completion, so the listener has the
                            // entry when it hears the controller is complete.
                            callNext(controller, tally);
                            callComplete(controller);
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            // Any other exception is wrapped, so onError always receives a
                            // ClientException.
                            callError(controller, new ClientException(e));
                        }
                    }
                });
            }

            @Override
            public void onFail(ClientException error) {
                // An upload failure ends the controller with that error, and the entry is never
                // sent.
                callError(controller, error);
            }
        });
        return controller;
    }

    /** One page of entries booked before time (0 for the newest), newest first. */
    public Controller getTallyList(final Account account, final long time, final int pageSize, Listener<TallyListBean> listener) {
        // time is part of the key, but reading and saving are both off, so every page is fetched
        // fresh.
        return runDataController(new ControllerCacheParams(false, false, "TallyList", time), account, listener,
                new ControllerRunnable<TallyListBean>() {
                    @Override
                    public TallyListBean run(Controller controller) {
                        return store(account).getTallyList(controller.getTag(), time, pageSize);
                    }
                });
    }

    /** Posts a TallyDeleteEvent once the entry is gone. */
    public Controller deleteTally(final Account account, final TallyBean tallyBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The server identifies the entry by its tallybookId.
                return store(account).deleteTally(controller.getTag(), tallyBean.tallybookId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The event carries the caller's bean and is posted whatever Boolean the server
                // returned.
                EventBusUtil.getInstance().getCommonEventBus().post(new TallyDeleteEvent(tallyBean));
            }
        });
    }

    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }
}
