/*
 * Fragment version of BaseActivity. It starts and ends Umeng page tracking, calls onPostCreate at
 * the first onStart and calls onCheckData on each resume and whenever the network comes back. The
 * connectivity receiver is registered on the host activity in onResume and removed in onPause. Two
 * things differ from the activity. onRelease runs from onDestroy and clears the onPostCreate flag.
 * The post helpers skip work only when the host is a BaseActivity that has been destroyed.
 * getContext falls back to the application object when the fragment is detached.
 */
package callara.client.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public class BaseFragment extends Fragment {

    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Cleared in onRelease, so the same instance can run onPostCreate again if it is started after
     * onDestroy.
     */
    private boolean mCalledOnPostCreate;

    /**
     * Set in onViewCreated and null until then. This class never clears it.
     */
    private View mRootView;

    /**
     * Same meaning as in BaseActivity: compared with the current state so that only a change from
     * offline to online triggers onCheckData.
     */
    private boolean mLastNetworkStatus;

    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through the getContext override below, which still returns a context before
        // attachment.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public Context getContext() {
        // When detached, it returns the static application object instead of null.
        return getActivity() != null ? getActivity().getApplicationContext() : BaseApplication.app;
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            intentFilter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            // If the fragment is detached, getActivity() is null and the call fails. The catch
            // drops that silently, so no receiver is registered.
            getActivity().registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onPostCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page tracking is reported here. Session onResume/onPause reporting is done by
        // BaseActivity.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        try {
            onCheckData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerNetworkReceiver();
    }

    protected void onPostCreate() {

    }

    protected void onCheckData() {

    }

    public void checkData() {
        onCheckData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        try {
            // Any failure is ignored, for example when registration in onResume failed.
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A subclass that overrides onRelease should call super, or onPostCreate will not run
        // again if this instance is reused.
        onRelease();
    }

    protected void onRelease() {
        mCalledOnPostCreate = false;
    }

    /**
     * 手动触发垃圾回收。
     */
    public void systemGC() {
        // Runs on the queue executor: clears both image memory caches of the login account, then
        // requests garbage collection.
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
     * 在UI线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnUiThread(final Runnable action) {
        // Does nothing if the fragment is detached when called. Activity.runOnUiThread runs the
        // action at once if already on the UI thread, and otherwise posts it.
        if (action != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A host that is not a BaseActivity, or a fragment detached by now
                    // (getActivity() null), fails this check, so the action still runs. Exceptions
                    // are not caught in this variant.
                    if (getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).isDestroyedActivity()) {
                        return;
                    }
                    action.run();
                }
            });
        }
    }

    /**
     * 在UI线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if (action != null) {
            // The fragment is not required to be attached when scheduling. The destruction check
            // happens only when the delay ends, and any exception from the action is dropped.
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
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
            // No destruction check and no exception guard, unlike the delayed variant.
            AsyncQueueExecutor.getInstance().execute(action);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action != null) {
            // Same guards as the delayed UI variant, but the action runs on the queue executor.
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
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
            // Uses AsyncExecutor instead of the queue executor, with no guards.
            AsyncExecutor.getInstance().execute(action);
        }
    }

    /**
     * 在后台线程中执行一个Runnable。
     * @param action Runnable
     */
    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action != null) {
            // Same guards as the other delayed variants, on AsyncExecutor.
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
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
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {

                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Only a change from unavailable to available calls onCheckData. Every broadcast
                // still updates the stored status.
                if (mLastNetworkStatus == false && currentNetworkStatus == true) {
                    onCheckData();
                }
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }
}
