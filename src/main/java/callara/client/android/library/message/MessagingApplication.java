/*
 * Depending on the process it runs in, this application base binds either the looper service or
 * the receiver service and keeps that binding alive. The looper service is bound in the main
 * process; the receiver service is bound in a process whose name contains ":message". On connect,
 * the binder proxy goes to MessageSenderImpl or MessageLooperImpl, and the remote read-thread
 * setup runs in two steps, pre first and then main. On disconnect, the proxy is cleared and the
 * service rebound. A broadcast receiver registered for common system events re-checks that the
 * service is still listed as running and rebinds it if not.
 */
package callara.client.android.library.message;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public abstract class MessagingApplication extends BaseApplication {
    public static final String TAG = "MessagingApplication";

    /**
     * Current binding per service; the start methods unbind any previous connection before
     * replacing it, so at most one connection per service is held.
     */
    private ServiceConnection mIMessageLooperServiceConnection;
    private IMessageLooperService mMessageLooperService;

    private ServiceConnection mIMessageReceiverServiceConnection;
    private IMessageReceiverService mMessageReceiverService;

    private MessageCheckReceiver mMessageReceiver = new MessageCheckReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Processes matching neither check bind no service and register no receiver.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
            LogUtils.d(TAG, "启动MessageLooperService服务");
            startLooperService();
            registerHeartReceiver();
        } else if (StringUtils.contains(AndroidUtils.getCurProcessName(this), ":message")) {
            LogUtils.d(TAG, "启动MessageLooperService服务");
            startReceiverService();
            registerHeartReceiver();
        }
    }

    /**
     * These system events serve only as frequent wake-ups for the liveness check in
     * MessageCheckReceiver; the intents' contents are never inspected.
     */
    private void registerHeartReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void logout(String tip) {
        super.logout(tip);
        // Only with a bound looper: disconnect with the tip, then rerun the read-thread setup,
        // which first resets sending statuses for AccountManager's current login account.
        if (mMessageLooperService != null) {
            try {
                mMessageLooperService.disConnect(tip);
            } catch (Exception e) {

            }
            setupMessageReadThreadPre();
        }
    }

    private class MessageCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same process test as onCreate, so each process watches and rebinds only its own
            // service.
            if (StringUtils.equals(AndroidUtils.getCurProcessName(context), getPackageName())) {
                if (!isServiceWork(context, MessageLooperService.class.getName())) {
                    LogUtils.d(TAG, "检测到MessageLooperService服务没有运行,启动");
                    startLooperService();
                }
            } else if (StringUtils.contains(AndroidUtils.getCurProcessName(context), ":message")) {
                if (!isServiceWork(context, MessageReceiverService.class.getName())) {
                    LogUtils.d(TAG, "检测到MessageReceiverService服务没有运行,启动");
                    startReceiverService();
                }
            }
        }

        private boolean isServiceWork(Context mContext, String serviceName) {
            boolean isWork = false;
            ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 40 running services are listed. If the target is not among them, it is
            // reported as not running and the caller rebinds it. Matching is by class name only.
            List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
            if (myList.size() <= 0) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo serviceInfo : myList) {
                String mName = serviceInfo.service.getClassName();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        }
    }

    public synchronized void startReceiverService() {
        // Unbinding first stops a rebind from leaving the previous connection bound; this runs
        // both from the receiver check and from onServiceDisconnected.
        if (mIMessageReceiverServiceConnection != null) {
            unbindService(mIMessageReceiverServiceConnection);
            mIMessageReceiverServiceConnection = null;
        }
        mIMessageReceiverServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mMessageReceiverService = IMessageReceiverService.Stub.asInterface(service);
                // The proxy is handed over before the two setup calls, which run pre first, then
                // the read thread.
                MessageLooperImpl.getInstance().setMessageReceiver(mMessageReceiverService);
                MessageLooperImpl.getInstance().setupMessageReadThreadPre();
                MessageLooperImpl.getInstance().setupMessageReadThread();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mMessageReceiverService = null;
                MessageLooperImpl.getInstance().setMessageReceiver(null);
                // Rebinding from the disconnect callback replaces this same connection through the
                // unbind at the top of the method.
                startReceiverService();
            }
        };
        bindService(new Intent(getApplicationContext(), MessageReceiverService.class), mIMessageReceiverServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void startLooperService() {
        // Rewired on every start so MessageReceiverImpl sends through the singleton sender, whose
        // looper is filled in once this binding connects.
        MessageReceiverImpl.getInstance().setMessageSender(MessageSenderImpl.getInstance());
        if (mIMessageLooperServiceConnection != null) {
            unbindService(mIMessageLooperServiceConnection);
            mIMessageLooperServiceConnection = null;
        }
        mIMessageLooperServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mMessageLooperService = IMessageLooperService.Stub.asInterface(service);
                // From here on, sendChatMessage attempts stop failing on a null looper.
                MessageSenderImpl.getInstance().setMessageLooper(mMessageLooperService);
                try {
                    // The pre step always precedes the read-thread setup; remote failures from
                    // either are discarded.
                    mMessageLooperService.setupMessageReadThreadPre();
                    mMessageLooperService.setupMessageReadThread();
                } catch (Exception e) {

                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mMessageLooperService = null;
                // With the sender's looper cleared, queued chat sends count as failures and keep
                // retrying until the rebind below connects.
                MessageSenderImpl.getInstance().setMessageLooper(null);
                startLooperService();
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, so binding doubles as
        // starting it.
        bindService(new Intent(getApplicationContext(), MessageLooperService.class), mIMessageLooperServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * No-op when the looper is unbound; remote errors are ignored.
     */
    public synchronized void disConnect(String tip) {
        if (mMessageLooperService != null) {
            try {
                mMessageLooperService.disConnect(tip);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The listener enforces the order: the pre step runs in onStart, and the read thread is set up
     * in onComplete and in onError alike, so a failed status reset never blocks reading. The
     * callbacks read mMessageLooperService when they fire, not when this method is called.
     */
    public synchronized void setupMessageReadThreadPre() {
        if (mMessageLooperService != null) {
            LogUtils.d(TAG, "setupMessageReadThread--->");
            MessagingController.getInstance().resetSendingMessageStatus(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    LogUtils.d(TAG, "setupMessageReadThread--->onStart");
                    try {
                        mMessageLooperService.setupMessageReadThreadPre();
                    } catch (Exception e) {
                        LogUtils.d(TAG, "setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onComplete(Controller controller) {
                    LogUtils.d(TAG, "setupMessageReadThread--->onComplete");
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        LogUtils.d(TAG, "setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    LogUtils.d(TAG, "setupMessageReadThread--->onError" + error.getMessage());
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        LogUtils.d(TAG, "setupMessageReadThread--->" + e.getMessage());
                    }
                }
            });
        }
    }
}
