/*
 * Keeps one socket connection to a session server and moves messages over it. A daemon read thread
 * waits until the network and an account are available, connects, parses incoming messages and
 * hands them to an IMessageReceiverService. A cached pool of write threads sends outgoing messages
 * and retries them. A static key, refreshed by setupMessageReadThreadPre, ties each read thread
 * and callback to one setup round, so old read threads exit and their callbacks are dropped;
 * setupMessageReadThreadPre is meant to run before setupMessageReadThread. A broadcast receiver
 * and a wake-up alarm fire a heartbeat callback under a partial wake lock.
 */
package callara.client.android.library.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

class MessageLooperImpl {
    public static final String TAG = "MessageLooperImpl";

    /**
     * Registered in the constructor for ACTION_HEART; each broadcast sends a heartbeat and re-arms
     * the alarm.
     */
    private MessageHeartCheckReceiver mMessageHeartReceiver = new MessageHeartCheckReceiver();
    /**
     * 5 * 60 * 1000 = 300000 ms between heartbeat alarms.
     */
    private static final long HEART_TIME = 5 * 60 * 1000L;   //5分钟
    /**
     * Wait between connect attempts, while waiting for network or account, and after a read
     * failure.
     */
    private static final int RETRY_CONNECT_TIME = 6 * 1000;   //6秒
    private static final int RETRY_WRITE_TIME = 3 * 1000;   //3秒
    /**
     * Retry budget for sendSocketMessage: 40 retries plus the first try make 41 attempts with 40
     * sleeps of 3 s, so about 120 s pass before a failure is reported.
     */
    private static final int SEND_RETRY_MAX_COUNT = 40;
    private static final String ACTION_HEART = "com.callara.client.android.ippush.heart";//发出一个心跳广播，重新设置闹钟
    /**
     * A fixed request code makes each new PendingIntent match the previous one, so cancel and
     * FLAG_CANCEL_CURRENT replace the pending alarm instead of adding a second one.
     */
    private static final int REQUEST_CODE_HEART_ALARM = 38280;//闹钟

    /**
     * Non-null only while a heartbeat callback runs.
     */
    private PowerManager.WakeLock mWakeLock;
    private ExecutorService mWriteExecutor;
    /**
     * Static and shared; each ReadRunnable and WriteRunnable copies the reference when it is
     * built, so a later setMessageReceiver does not reach runnables that already exist.
     */
    private static IMessageReceiverService mMessageReceiverService;

    /**
     * Serialises channel writes across the write-pool threads so the bytes of two messages are not
     * mixed on the socket.
     */
    private ReentrantLock mWriteReentrantLock = new ReentrantLock();
    /**
     * Generation key, set to System.nanoTime() by each setupMessageReadThreadPre; a runnable or
     * callback whose key differs is treated as stale.
     */
    private static long sApplicationKey;

    /**
     * Write runnables fetch this through the callback on every attempt, so a retry uses the read
     * runnable that is current then, not the one that existed at submission.
     */
    private ReadRunnable mReadRunnable;
    /**
     * Gives the static WriteRunnable run-time access to the instance's read runnable and write
     * lock.
     */
    private MessagingImplCallBack mMessagingImplCallBack = new MessagingImplCallBack() {

        @Override
        public ReadRunnable getReadRunnable() {
            return mReadRunnable;
        }

        @Override
        public ReentrantLock getWriteReentrantLock() {
            return mWriteReentrantLock;
        }
    };

    interface MessagingImplCallBack {
        ReentrantLock getWriteReentrantLock();

        ReadRunnable getReadRunnable();
    }

    /**
     * Registering before broadcasting lets the first broadcast reach the receiver; that broadcast
     * sends a heartbeat and schedules the first alarm.
     */
    private MessageLooperImpl() {
        initBroadListener();
        BaseApplication.app.sendBroadcast(new Intent(ACTION_HEART));
    }

    public static MessageLooperImpl getInstance() {
        return MessageLooperImpl.SingletonHolder.INSTANCE;
    }

    /**
     * Set this before setupMessageReadThread, since the read runnable keeps the value it finds at
     * creation.
     */
    public void setMessageReceiver(IMessageReceiverService messageReceiver) {
        mMessageReceiverService = messageReceiver;
    }

    /**
     * Returns false without queuing when the pool is absent or shut down, for example between
     * setupMessageReadThreadPre and setupMessageReadThread; nothing is then reported to the
     * receiver.
     */
    public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) {
        WriteRunnable writeRunnable = new WriteRunnable(messageFlag, socketMessage, SEND_RETRY_MAX_COUNT, mMessagingImplCallBack, mMessageReceiverService);
        return executeToWriteExecutor(writeRunnable);
    }

    /**
     * Zero retries means one attempt, then a failure report. If the pool is not ready, one more
     * submission is tried after 1 s on the main thread, and its result is ignored.
     */
    public void sendControllerSocketMessage(SocketMessage socketMessage) {
        WriteRunnable writeRunnable = new WriteRunnable(0L, socketMessage, 0, mMessagingImplCallBack, mMessageReceiverService);
        executeToWriteExecutorAutoRetry(writeRunnable);
    }

    /**
     * Closes the channel and reports a disconnect; the read loop then sees the broken connection
     * and reconnects.
     */
    public void disConnect(String msg) {
        if (mReadRunnable != null) {
            mReadRunnable.disConnect(msg);
        }
    }

    public synchronized void setupMessageReadThreadPre() {
        // A new key makes the current read runnable and pending callbacks stale.
        sApplicationKey = System.nanoTime();

        LogUtils.d(TAG, "setupMessageReadThreadPre--->" + sApplicationKey);

        if (mWriteExecutor != null) {
            // shutdownNow interrupts running write threads and refuses new tasks until
            // setupMessageReadThread builds a new pool.
            mWriteExecutor.shutdownNow();
        }

        if (mReadRunnable != null) {
            mReadRunnable.stop();
            mReadRunnable = null;
        }

        // Any failure here, including a receiver not yet set, is ignored so teardown always
        // completes.
        try {
            mMessageReceiverService.reset();
        } catch (Exception e) {
        }
    }

    public void setupMessageReadThread() {
        LogUtils.d(TAG, "setupMessageReadThread--->" + sApplicationKey);

        // A cached pool gives each concurrent send its own thread; every thread is lowered to
        // background priority before running its task.
        mWriteExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "MessagingApplication Write Thread. CreateTime:+ System.currentTimeMillis()" + System.currentTimeMillis());
            }
        });

        // Binds the read runnable to the key set by the last setupMessageReadThreadPre.
        mReadRunnable = new ReadRunnable(sApplicationKey, mMessageReceiverService);
        Thread readThread = new Thread(mReadRunnable);
        readThread.setName("MessagingApplication Read Thread. CreateTime:" + System.currentTimeMillis());
        readThread.setPriority(Thread.NORM_PRIORITY);
        // Daemon, so this thread does not keep the process's JVM from exiting.
        readThread.setDaemon(true);
        readThread.start();
    }

    private void executeToWriteExecutorAutoRetry(final WriteRunnable writeRunnable) {
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(writeRunnable);
        } else {
            // Pool not ready: tries once more after 1000 ms through executeToWriteExecutor, which
            // does not reschedule again.
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    executeToWriteExecutor(writeRunnable);
                }
            }, 1000);
        }
    }

    private boolean executeToWriteExecutor(WriteRunnable writeRunnable) {
        boolean executed = false;
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(writeRunnable);
            executed = true;
        }
        return executed;
    }

    /****************************
     * IP-PUSH相关
     **********************************/
    private void initBroadListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEART);
        BaseApplication.app.registerReceiver(mMessageHeartReceiver, intentFilter);
    }

    private class MessageHeartCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "收到心跳广播");
            String action = intent.getAction();
            // Sends the heartbeat first, then re-arms the alarm; an exception from either is
            // swallowed.
            if (ACTION_HEART.equals(action)) {
                try {
                    sendHeartPackage();
                    resetHeartCounter();
                } catch (Exception e) {

                }
            }
        }
    }

    private void resetHeartCounter() {
        // Each alarm broadcast re-arms the next one, so heartbeats keep a 5-minute cadence as long
        // as every broadcast reaches onReceive.
        AlarmManager alarmManager = (AlarmManager) BaseApplication.app.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ACTION_HEART).putExtra("Alarm", true).putExtra("Group", System.currentTimeMillis());
        PendingIntent sender = PendingIntent.getBroadcast(BaseApplication.app, REQUEST_CODE_HEART_ALARM, i, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(sender);
        // RTC_WAKEUP wakes the device when the alarm time passes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEART_TIME, sender);
        LogUtils.d(TAG, "设置心跳时间：" + HEART_TIME);
    }

    /**
     * The wake lock keeps the CPU running through the callback; finally releases it even if the
     * callback throws.
     */
    private void sendHeartPackage() {
        try {
            acquireWakeLock();
            callOnHeartTime(mMessageReceiverService);
        } finally {
            releaseWakeLock();
        }
    }

    private void acquireWakeLock() {
        // Acquires only when none is held; release drops the instance, so the next heartbeat
        // creates a fresh lock.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) BaseApplication.app.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MessagingApplication");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Sends one message, looping until it is written or the retry count runs out; each failed
     * attempt with retries left costs one retry and a 3 s sleep.
     */
    private static class WriteRunnable implements Runnable {
        private int mRetryCount;
        private long mMessageFlag;
        private SocketMessage mSocketMessage;
        private MessagingImplCallBack mMessagingImplCallBack;
        private IMessageReceiverService mMessageReceiver;

        public WriteRunnable(long messageFlag, SocketMessage socketMessage, int maxTryCount, MessagingImplCallBack messagingImplCallBack, IMessageReceiverService messageReceiverService) {
            mMessageFlag = messageFlag;
            mSocketMessage = socketMessage;
            mMessagingImplCallBack = messagingImplCallBack;
            mMessageReceiver = messageReceiverService;
            // Negative counts become 0, which means a single attempt.
            mRetryCount = Math.max(0, maxTryCount);
        }

        public long getMessageFlag() {
            return mMessageFlag;
        }

        @Override
        public void run() {
            while (mSocketMessage != null) {
                // Without network or a current read runnable, the attempt fails at once through
                // the else branch and still uses up a retry.
                if (NetworkUtils.isNetworkAvailable(BaseApplication.app) && mMessagingImplCallBack.getReadRunnable() != null) {
                    try {
                        boolean writeable = false;
                        if (mMessageReceiver != null) {
                            // With no receiver, writeable stays false and the attempt counts as a
                            // failure.
                            writeable = mMessageReceiver.writeable(mSocketMessage);
                        }
                        // getSocketChannel returns null for a stale read runnable, so writes go
                        // only to the current round's connection.
                        SocketChannel channel = mMessagingImplCallBack.getReadRunnable().getSocketChannel();
                        if (!writeable || channel == null) {
                            throw new ClientException("channel is null");
                        }
                        try {
                            mMessagingImplCallBack.getWriteReentrantLock().lock();
                            LogUtils.d(TAG, "write mSocketChannel:" + channel.hashCode());
                            channel.write(ByteBuffer.wrap(mSocketMessage.getBytes(BaseApplication.app)));
                            LogUtils.d(TAG, "发送数据成功:" + mSocketMessage.getContentBody());
                            callonSendMessageSuccess(mMessageReceiver, mSocketMessage);
                            // Clearing the message ends the loop.
                            mSocketMessage = null;
                        } finally {
                            mMessagingImplCallBack.getWriteReentrantLock().unlock();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Retries used up: reports the send failure, then a disconnect carrying
                        // the current read runnable's key.
                        if (mRetryCount == 0) {
                            ServerLogUtils.e("Message", "连接异常 发送数据失败:" + mSocketMessage.getContentBody());
                            LogUtils.d(TAG, "连接异常 发送数据失败:" + mSocketMessage.getContentBody());
                            callonSendMessageFail(mMessageReceiver, mSocketMessage);
                            if (mMessagingImplCallBack.getReadRunnable() != null) {
                                callOnDisConnect(mMessagingImplCallBack.getReadRunnable().getApplicationKey(), mMessageReceiver);
                            }

                            mSocketMessage = null;
                        } else {
                            LogUtils.d(TAG, "连接异常 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                            mRetryCount--;
                            try {
                                Thread.sleep(RETRY_WRITE_TIME);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                } else {
                    if (mRetryCount == 0) {
                        LogUtils.d(TAG, "无网络 发送数据失败:" + mSocketMessage.getContentBody());
                        callonSendMessageFail(mMessageReceiver, mSocketMessage);
                        if (mMessagingImplCallBack.getReadRunnable() != null) {
                            callOnDisConnect(mMessagingImplCallBack.getReadRunnable().getApplicationKey(), mMessageReceiver);
                        }
                        mSocketMessage = null;
                    } else {
                        LogUtils.d(TAG, "无网络 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                        mRetryCount--;
                        try {
                            Thread.sleep(RETRY_WRITE_TIME);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns the socket for one setup round and reads messages until its key stops matching the
     * static key.
     */
    private static class ReadRunnable implements Runnable {
        private long mApplicationKey;
        private SocketChannel mSocketChannel;
        private IMessageReceiverService mMessageReceiver;

        public ReadRunnable(long applicationKey, IMessageReceiverService messageReceiver) {
            mApplicationKey = applicationKey;
            mMessageReceiver = messageReceiver;
        }

        public SocketChannel getSocketChannel() {
            // Hides the channel once this runnable is stale, so writers cannot use an old
            // connection.
            return mApplicationKey == sApplicationKey ? mSocketChannel : null;
        }

        public long getApplicationKey() {
            return mApplicationKey;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "开启新的ReadRunnable:" + mApplicationKey);
            try {
                // Each pass waits for prerequisites, connects, reads until the connection breaks,
                // then starts over.
                while (mApplicationKey == sApplicationKey) {
                    // With a null receiver this loop waits indefinitely, checking every 6 s.
                    while (!NetworkUtils.isNetworkAvailable(BaseApplication.app)
                            || mMessageReceiver == null || !mMessageReceiver.accountAvailable()) {
                        try {

                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                LogUtils.d(TAG, "连接Socket服务器时网络不可用，等候:" + (RETRY_CONNECT_TIME / 1000) + "s");
                            } else if (mMessageReceiver != null && !mMessageReceiver.accountAvailable()) {
                                LogUtils.d(TAG, "连接Socket服务器时无可用的账号，等候:" + (RETRY_CONNECT_TIME / 1000) + "s");
                            }

                            Thread.currentThread().sleep(RETRY_CONNECT_TIME);
                            // Leaves without connecting once a new setup round has started.
                            if (mApplicationKey != sApplicationKey) {
                                LogUtils.d(TAG, "应用已重启 不再连接");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                    try {
                        LogUtils.d(TAG, "开始连接Socket服务器");
                        connect();
                        LogUtils.d(TAG, "连接Socket服务器成功");
                        // The connected callback runs after 50 ms on a separate queue and checks
                        // the key then.
                        callOnConnected(mApplicationKey, mMessageReceiver);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Closes any half-open channel, waits 6 s, then retries unless the key has
                        // changed.
                        SocketChannelUtils.closeSocketChannel(mSocketChannel);
                        ServerLogUtils.e("Message", "连接Socket服务器时发生异常", e);
                        LogUtils.d(TAG, "连接Socket服务器时发生异常:" + e.getMessage());

                        try {
                            Thread.currentThread().sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e1) {
                        }

                        if (mApplicationKey != sApplicationKey) {
                            LogUtils.d(TAG, "应用已重启 不再连接");
                            break;
                        } else {
                            continue;
                        }
                    }

                    try {
                        // Each pass blocks in the parser until one whole message is read.
                        while (SocketChannelUtils.isConnect(mSocketChannel) && NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                            if (mApplicationKey != sApplicationKey) {
                                LogUtils.d(TAG, "应用已重启 终止接收数据");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }

                            LogUtils.d(TAG, "Socket连接正常,开始监听数据读取通道...");
                            LogUtils.d(TAG, "read mSocketChannel:" + mSocketChannel.hashCode());
                            SocketMessage socketMessage = SocketMessageParser
                                    .parserBytesToSocketMessage(BaseApplication.app, mSocketChannel);
                            // A message ID of 0 or less is treated as a failed read and goes to
                            // the catch block like a lost connection.
                            if (socketMessage.getMessageID() <= 0) {
                                throw new ClientException("SocketChannel 读取消息实体时发生异常!");
                            }
                            callOnReceive(mApplicationKey, mMessageReceiver, socketMessage);
                        }
                        // Leaving the loop means the socket or network is gone; throwing sends
                        // that case through the same catch as read errors.
                        throw new ClientException("SocketChannel 失去连接!");
                    } catch (Throwable e) {
                        try {
                            ServerLogUtils.e("Message", "读取服务器数据时发生异常", e);
                            // Closes the channel and reports the disconnect (dropped if the key is
                            // stale), then waits before reconnecting.
                            disConnect("读取服务器数据时发生异常");
                            Thread.currentThread().sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                LogUtils.d(TAG, "Runnable 被关闭" + sApplicationKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects "host:port": "host:9000" gives host "host" and port 9000. An empty string, or
         * any value whose split on ':' does not give exactly two parts, throws before any socket
         * is opened.
         */
        private void connect() throws Throwable {
            String session = mMessageReceiver.getSessionHost();
            if (TextUtils.isEmpty(session)) {
                throw new ClientException("sessionHost or sessionPort is error");
            }

            String[] sessionStrs = session.split(":");
            if (sessionStrs.length != 2) {
                throw new ClientException("sessionHost or sessionPort is error");
            }

            String sessionHost = sessionStrs[0];
            // A non-numeric port throws NumberFormatException, which run() catches as a connect
            // failure and retries after 6 s.
            int sessionPort = Integer.valueOf(sessionStrs[1]);
            mSocketChannel = SocketChannelUtils.connect(sessionHost, sessionPort);
            LogUtils.d(TAG, "new mSocketChannel:" + mSocketChannel.hashCode());
        }

        public void stop() {
            // A key of 0 differs from the current key, so the loops exit at their next check and
            // this runnable's callbacks are dropped.
            mApplicationKey = 0L;
            SocketChannelUtils.closeSocketChannel(mSocketChannel);
        }

        public void disConnect(String msg) {
            try {
                LogUtils.i(TAG, "断开Socket连接:" + msg);
                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                // Reports the disconnect only if this runnable's key is still current; errors are
                // swallowed.
                callOnDisConnect(mApplicationKey, mMessageReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like the other call helpers, catches receiver exceptions so a failing callback does not end
     * the read or write loop; the success and fail helpers do not check the key.
     */
    private static void callonSendMessageSuccess(final IMessageReceiverService messageReceiver, final SocketMessage socketMessage) {
        if (messageReceiver != null) {
            try {
                messageReceiver.onSendMessageSuccess(socketMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void callonSendMessageFail(final IMessageReceiverService messageReceiver, final SocketMessage socketMessage) {
        if (messageReceiver != null) {
            try {
                messageReceiver.onSendMessageFail(socketMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Drops messages read by a stale read runnable.
     */
    private static void callOnReceive(final long applicationKey, final IMessageReceiverService messageReceiver, final SocketMessage socketMessage) {
        try {
            if (applicationKey == sApplicationKey && messageReceiver != null) {
                messageReceiver.onReceive(socketMessage);
            }
        } catch (Throwable t) {
        }
    }

    private static void callOnHeartTime(IMessageReceiverService messageReceiver) {
        try {
            if (messageReceiver != null) {
                messageReceiver.onHeartTime();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The key is checked when the delayed task runs, so a new setup round within those 50 ms
     * suppresses the connected callback.
     */
    private static void callOnConnected(final long applicationKey, final IMessageReceiverService messageReceiver) {
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (applicationKey == sApplicationKey && messageReceiver != null) {
                        messageReceiver.onConnected();
                    }
                } catch (Throwable t) {
                }
            }
        }, 50);
    }

    private static void callOnDisConnect(final long applicationKey, final IMessageReceiverService messageReceiver) {
        try {
            if (applicationKey == sApplicationKey && messageReceiver != null) {
                messageReceiver.onDisConnect();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Class initialisation creates the instance on the first getInstance call, once, without
     * explicit locking.
     */
    private static class SingletonHolder {
        public static final MessageLooperImpl INSTANCE = new MessageLooperImpl();
    }
}
