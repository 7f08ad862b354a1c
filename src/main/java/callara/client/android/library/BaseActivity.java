/*
 * Base FragmentActivity for app screens. It locks the screen to portrait and keeps a registry of
 * live activities through ActivitiesHelper. It pauses and resumes the Fresco pipeline and the
 * Umeng page tracking with the activity. Subclasses get three hooks: onPostCreate once at the
 * first onStart, onCheckData on every resume and whenever the network goes from unavailable to
 * available, and onRelease after finish. A connectivity receiver is registered in each onResume
 * and unregistered in onPause, so network changes are seen only while the activity is in the
 * foreground. Helper methods post runnables to the main, queue or async executors. The delayed
 * variants skip the work if the activity has been destroyed and swallow its exceptions.
 */
package callara.client.android.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * 应用BaseFragmentActivity。
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Action of the system connectivity broadcast. Both the filter and the receiver's check use
     * it.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Makes onPostCreate run once per instance, although onStart repeats each time the activity
     * returns to view.
     */
    private boolean mCalledOnPostCreate;

    /**
     * True between onResume and onPause.
     */
    private boolean isVisible;

    /**
     * Last known network availability, first read in onCreate. The receiver compares it with the
     * current state to detect a false-to-true change.
     */
    private boolean mLastNetworkStatus;

    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when the declared orientation differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        // Removed again in onDestroy.
        ActivitiesHelper.getInstance().addActivity(this);
    }

    /**
     * A new receiver is built on each call. The matching unregister happens in onPause. A
     * registration failure is only printed.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // Priority of this filter among receivers of ordered broadcasts.
            intentFilter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            // The flag is set before the hook runs, so a hook that throws is not retried on the
            // next onStart.
            onPostCreate();
        }
    }

    protected void onPostCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresco is used only after BaseApplication reports it initialized. The pipeline would
        // fail if accessed earlier.
        if (BaseApplication.sIsInitFresco) {
            Fresco.getImagePipeline().resume();
        }

        isVisible = true;
        // The page name is the runtime subclass's simple name. It must match the name passed to
        // onPageEnd in onPause for Umeng to pair the two calls.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        try {
            // Exceptions from the hook are printed so that the receiver below is still registered.
            onCheckData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerNetworkReceiver();
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Empty by default. Called on every resume, from checkData, and from the receiver when the
     * network comes back.
     */
    protected void onCheckData() {

    }

    public void checkData() {
        onCheckData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (BaseApplication.sIsInitFresco) {
            Fresco.getImagePipeline().pause();
        }

        isVisible = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        KeyBoardUtils.hideSoftInput(this);
        try {
            // Fails, and is only printed, if registration in onResume failed or the receiver was
            // never set.
            unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while the window still has focus.
        KeyBoardUtils.hideSoftInput(this);
        super.finish();
        try {
            // Runs only when finish() is called. An activity destroyed by the system without
            // finish() never reaches onRelease.
            onRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRelease() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesHelper.getInstance().removeActivity(this);
    }

    /**
     * 手动触发垃圾回收。
     */
    public void systemGC() {
        // Runs on the queue executor. It clears the login account's Fresco and ImageLoader memory
        // caches and then asks the JVM for a collection.
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    /**
     * 当前窗口是否被销毁。
     * @return true:销毁状态
     */
    public final boolean isDestroyedActivity() {
        return Helper.isDestroyedActivity(this);
    }

    /**
     * 获取Context。
     * @return getApplicationContext()
     */
    protected Context getContext(){
        // Returns the application context, not this activity, so it stays valid after the activity
        // is gone.
        return getApplicationContext();
    }

    /**
     * 获取Activity。
     * @return this
     */
    protected Activity getActivity(){
        return this;
    }

    /**
     * 在UI线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        // A null action is ignored. When the delay expires, the action is skipped if the activity
        // is destroyed, and any exception it throws is dropped.
        if (action != null) {
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if (action != null) {
            // Unlike the delayed variant, this neither checks for destruction nor catches
            // exceptions.
            AsyncQueueExecutor.getInstance().execute(action);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnAsyncThread(final Runnable action) {
        if (action != null) {
            // Uses AsyncExecutor instead of AsyncQueueExecutor. Like the queue variant, it has no
            // destruction check.
            AsyncExecutor.getInstance().execute(action);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * 获取登陆用户。
     * @return Account
     */
    public final Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * 获取Activity的key。
     * @return null
     */
    public String getActivityKey() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * 取消一个Controller。
     * @param controller Controller
     */
    public final void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancelController();
        }
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change from unavailable to available triggers onCheckData. A loss of network
            // is just recorded.
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {

                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                if (mLastNetworkStatus == false && currentNetworkStatus == true) {
                    onCheckData();
                }
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }
}
