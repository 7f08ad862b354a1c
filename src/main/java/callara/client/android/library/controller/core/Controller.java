/*
 * Each instance holds its account, its listener and a cancel flag, plus a tag unique within the
 * process. BaseControllers reads the flag from worker threads before running work and before each
 * report.
 */
package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.HttpProtocolFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One piece of work started for an account. Its tag marks the HTTP requests it sends, so
 * cancelling it stops those requests and any further reports to its listener.
 */
public class Controller {
    /**
     * Shared by all instances; incrementAndGet keeps tags distinct across threads, so the first
     * tag is Controller-1.
     */
    private static final AtomicLong sNextId = new AtomicLong();

    private final Account mAccount;
    private final Listener<?> mListener;
    private final String mTag;
    /**
     * Volatile, so a cancel set on one thread is seen by worker threads calling isCancel.
     */
    private volatile boolean mIsCancel;

    public Controller(Account account, Listener<?> listener) {
        mAccount = account;
        mListener = listener;
        mTag = "Controller-" + sNextId.incrementAndGet();
    }

    public Account getAccount() {
        return mAccount;
    }

    public Listener<?> getListener() {
        return mListener;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public void cancelController() {
        // The flag is set before the requests are cancelled, so a request ended by the cancel
        // reports nothing.
        mIsCancel = true;
        HttpProtocolFactory.getInstance().cancelRequest(mTag);
    }
}
