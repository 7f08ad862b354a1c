/*
 * Sends statistics events to the server through HttpStatisticsStore, with at most one send loop at
 * a time. onStatisticsEvent queues the event in mPending and starts a loop on the async HTTP
 * thread only if none is running. send() then drains mPending in batches until it is empty or a
 * post fails. mPending and mIsSending are read and changed only while holding the mPending lock.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.store.remote.core.HttpStatisticsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the client's statistics events to the statistics server, off the main thread. Events that
 * come while a send is running go out together in the next one; events a failed send could not
 * deliver are kept (at most MAX_PENDING) and go out with the next event.
 */
public class StatisticsController extends BaseControllers {
    /**
     * Cap on queued events; the oldest are dropped first. For example, 150 events from a failed
     * send plus 80 that arrived meanwhile make 230, so the 30 oldest go.
     */
    private static final int MAX_PENDING = 200;

    private final HttpStatisticsStore mStore = new HttpStatisticsStore();
    /**
     * Also serves as the lock for mIsSending.
     */
    private final List<StatisticsBean> mPending = new ArrayList<>();
    /**
     * True while a send loop owns the queue.
     */
    private boolean mIsSending;

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private StatisticsController() {
    }

    public void onStatisticsEvent(BaseStatistics statistics) {
        if (statistics == null) {
            return;
        }
        synchronized (mPending) {
            mPending.add(statistics);
            while (mPending.size() > MAX_PENDING) {
                mPending.remove(0);
            }
            // A running loop picks this event up on its next pass, so no second task is started.
            if (mIsSending) {
                return;
            }
            mIsSending = true;
        }
        // Only the caller that set mIsSending to true reaches this line, which keeps it to one
        // loop.
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private void send() {
        while (true) {
            List<StatisticsBean> events;
            synchronized (mPending) {
                // The flag is cleared under the same lock as the empty check. An event added right
                // after this sees false and starts a new loop, so no event is left waiting.
                if (mPending.isEmpty()) {
                    mIsSending = false;
                    return;
                }
                // The batch is copied and the queue cleared before the network call, so the lock
                // is not held while posting.
                events = new ArrayList<>(mPending);
                mPending.clear();
            }
            boolean isSent;
            try {
                if (events.size() == 1) {
                    isSent = mStore.postSingle(events.get(0));
                } else {
                    StatisticsListBean list = new StatisticsListBean();
                    list.statistics = events;
                    isSent = mStore.postMultil(list);
                }
            } catch (ClientException e) {
                isSent = false;
            }
            if (!isSent) {
                synchronized (mPending) {
                    // Failed events go back in front of any that arrived meanwhile, so
                    // oldest-first order is kept and the cap trims them first.
                    mPending.addAll(0, events);
                    while (mPending.size() > MAX_PENDING) {
                        mPending.remove(0);
                    }
                    mIsSending = false;
                }
                // There is no retry here; the kept events go out with the next onStatisticsEvent.
                return;
            }
        }
    }
}
