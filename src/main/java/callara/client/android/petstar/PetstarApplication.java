/*
 * Application setup for the app's processes. In attachBaseContext, the main process on
 * pre-Lollipop devices may block while LoadDexActivity runs. The block ends when the SHA1 of
 * classes2.dex in the APK manifest matches the value in per-version preferences, which
 * installFinish writes, or after 30 seconds. MultiDex is then installed in every process whose
 * name lacks ":mini". After main-process creation it sets up payment callbacks, skins and a
 * re-login, registers event-bus handlers, and preloads pull-to-refresh bitmaps in the background.
 * The login and logout overrides keep skin, screens and hardware activity in step with the
 * account.
 */
package callara.client.android.petstar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.switfpass.pay.handle.PayHandlerManager;
import com.switfpass.pay.lib.PayHandler;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.eventhandler.AccountEventHandler;
import callara.client.android.petstar.eventhandler.DownloadEventHandler;
import callara.client.android.petstar.eventhandler.HardwareBeiBeiEventHandler;
import callara.client.android.petstar.eventhandler.MessageEventHandler;
import callara.client.android.petstar.eventhandler.OtherEventHandler;
import callara.client.android.petstar.service.LowMemoryService;
import callara.client.android.petstar.ui.LoadDexActivity;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.pulltorefresh.YourPetPullToRefreshHeader;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import yourpet.client.android.corelibrary.EventBusUtil;

public class PetstarApplication extends MessagingApplication {

    /**
     * Handlers are assigned only in registerEventHandler, reached from onPostCreateMainProcess, so
     * in other processes they stay null.
     */
    private AccountEventHandler mAccountEventHandler;
    private DownloadEventHandler mDownloadEventHandler;
    private HardwareBeiBeiEventHandler mHardwareBeiBeiEventHandler;
    private MessageEventHandler mMessageEventHandler;
    private OtherEventHandler mOtherEventHandler;

    /**
     * Counts qualifying trim calls; the post-increment test lets counts 0 to 3 through, so only
     * the first four can start LowMemoryService.
     */
    private int mTrimMemoryCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Only the main process, whose name equals the package name, checks dex state.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), this.getPackageName())) { // Only do treatment in main process
            String flag2thSHA1 = get2thDexSHA1(base);
            // A null or empty hash (no classes2.dex entry, or a read error) skips the wait
            // entirely.
            if (!TextUtils.isEmpty(flag2thSHA1)) {
                if (!AndroidUtils.hasLollipop() && needWait(base, flag2thSHA1)) { // Only deal with dex optimisation for pre L devices
                    waitForDexopt(base, flag2thSHA1);
                }
            }
        }
        // Runs after any dex wait, so on pre-Lollipop devices the main process installs MultiDex
        // only once the stored hash matches or the wait times out.
        if (!StringUtils.contains(AndroidUtils.getCurProcessName(this), ":mini")) {
            MultiDex.install(this);
        }
    }

    @Override
    protected void onPostCreateMainProcess() {
        super.onPostCreateMainProcess();
        initPayModule();
        initSkinModule();
        checkLogin();
        registerEventHandler();
        // Bitmap loading runs off the main thread so it does not delay startup.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YourPetPullToRefreshHeader.loadBitmaps(getApplicationContext());
            }
        });
    }

    private void registerEventHandler() {
        mMessageEventHandler = new MessageEventHandler(this);
        mHardwareBeiBeiEventHandler = new HardwareBeiBeiEventHandler(this);
        mDownloadEventHandler = new DownloadEventHandler(this);
        mAccountEventHandler = new AccountEventHandler(this);
        mOtherEventHandler = new OtherEventHandler(this);

        
        // The message handler listens only on the message bus and the download handler only on the
        // common bus; the other three are on both.
        EventBusUtil.getInstance().getMessageEventBus().register(mMessageEventHandler);
        
        EventBusUtil.getInstance().getMessageEventBus().register(mHardwareBeiBeiEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mHardwareBeiBeiEventHandler);
        
        EventBusUtil.getInstance().getCommonEventBus().register(mDownloadEventHandler);
        
        EventBusUtil.getInstance().getMessageEventBus().register(mAccountEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mAccountEventHandler);

        EventBusUtil.getInstance().getMessageEventBus().register(mOtherEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mOtherEventHandler);
    }

    private void initPayModule() {
        PayHandler payHandler = PayHandler.getInstance();
        // Payment results become PaySuccessEvent or PayFailEvent on the common bus, and failures
        // also send their error code to the server log.
        payHandler.setPayHandlerCallback(new PayHandler.PayHandlerCallback() {
            @Override
            public void paySuccess(long orderId) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PaySuccessEvent(orderId));
            }

            @Override
            public void payError(long orderId, int error_code) {
                ServerLogUtils.e("Pay", "pay fail:" + error_code);
                EventBusUtil.getInstance().getCommonEventBus().post(new PayFailEvent(orderId));
            }
        });

        PayHandlerManager.registerHandler(1, PayHandler.getInstance());
    }

    private void initSkinModule() {
        SkinManager.getInstance().init(this);
    }

    private void checkLogin() {
        // Visitor accounts skip re-login.
        final Account currentAccount = AccountManager.getInstance().getLoginAccount();
        if (!currentAccount.isVistor()) {
            UserController.getInstance().relogin(currentAccount, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    // The account is flagged expired while re-login is in flight and cleared on
                    // success.
                    AccountManager.getInstance().getLoginAccountNewInstance().setAccountIsExpire(true);

                   ((MessagingApplication)MessagingApplication.app).setupMessageReadThreadPre();
                }

                @Override
                public void onNext(Controller controller, Boolean result) {
                    AccountManager.getInstance().getLoginAccountNewInstance().setAccountIsExpire(false);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // these codes mean the login itself is no longer valid
                    if (error.getCode() != 4102
                            && error.getCode() != 4103
                            && error.getCode() != 4101
                            && error.getCode() != 4105
                            && error.getCode() != 4117) {
                        AccountManager.getInstance().getLoginAccountNewInstance().setAccountIsExpire(false);
                        login();
                    } else {
                        if (AccountManager.getInstance().getLoginAccount().getUid() == currentAccount.getUid()) {
                            logout(error.getDetail());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void login() {
        // Skins are set up again after the base login so they match the new account.
        super.login();
        SkinManager.getInstance().init(this);
    }

    @Override
    public void logout(String tip) {
        // Order matters: base logout, default skin, then StartActivity is launched unless it is
        // already on top, with the tip when one is given.
        LogUtils.d("demo","logout tip:" + tip);
        super.logout(tip);
        SkinManager.getInstance().restoreToDefaultSkin();
        if (!(ActivitiesHelper.getInstance().getTopActivity() instanceof StartActivity)) {
            if (TextUtils.isEmpty(tip)) {
                StartActivity.launch(this);
            } else {
                StartActivity.launch(this, tip);
            }
        }
        // Every other activity is closed so only the start screen remains.
        ActivitiesHelper.getInstance().closeExcept(StartActivity.class);
        // Walk tracking, Bluetooth scanning and location stop, so hardware work does not outlive
        // the session.
        HardwareManager.getInstance().stopWalk();
        HardwareManager.getInstance().stopScanBluetoothDevice();
        HardwareManager.getInstance().stopLocation();
    }

    /**
     * The null check covers calls from processes where handlers were never registered.
     */
    public void stopBluetoothFenceBeepManager() {
        if (mHardwareBeiBeiEventHandler != null) {
            mHardwareBeiBeiEventHandler.stopBluetoothFenceBeepManager();
        }
    }

    public void stopGPSFenceBeepManager() {
        if (mHardwareBeiBeiEventHandler != null) {
            mHardwareBeiBeiEventHandler.stopGPSFenceBeepManager();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (getPackageName().equals(AndroidUtils.getCurProcessName(this))) { // Only do treatment in main process
            // Only below Jelly Bean MR2 and while the app is in the background.
            if (!AndroidUtils.hasJellyBeanMr2() && isBackground()) {
                if (mTrimMemoryCount++ <= 3) {
                    if (level == TRIM_MEMORY_COMPLETE) {
                        Intent intent = new Intent(this, LowMemoryService.class);
                        startService(intent);
                        // The service is stopped 5000 ms later even if it never finishes on its
                        // own.
                        MainThreadExecutor.getInstance().executeDelayed(new Runnable() { // Make sure can finish the service finally
                            @Override
                            public void run() {
                                Intent intent = new Intent(PetstarApplication.this, LowMemoryService.class);
                                stopService(intent);
                            }
                        }, 5000);
                    }
                }
            }
        }
    }

    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    private boolean needWait(Context context, String flag) {
        LogUtils.d("LoadDex","dex2-sha1 " + flag);
        // Preferences are named by versionName, so a new version has no stored hash and waits
        // again; MODE_MULTI_PROCESS lets this check see a value written by another process.
        SharedPreferences sp = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName,
                Context.MODE_MULTI_PROCESS);
        String saveValue = sp.getString(KEY_DEX2_SHA1, "");
        return !StringUtils.equals(flag, saveValue);
    }

    /**
     * Reads the SHA1-Digest attribute of the classes2.dex entry from the APK manifest; any
     * Throwable, including a missing entry, yields null.
     */
    private String get2thDexSHA1(Context context) {
        JarFile jar = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String source = ai.sourceDir;
            jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            return  a.getValue("SHA1-Digest");
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName,
                Context.MODE_MULTI_PROCESS);
        // Stores the current hash with a synchronous commit, so the next needWait check in the
        // waiting process can see it.
        sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
    }

    /**
     * Starts LoadDexActivity in a new task, which a non-activity context needs, then polls every
     * 200 ms for at most 30 s, so needWait is checked about 150 times before giving up.
     */
    private void waitForDexopt(Context base, String flag2thSHA1) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(base, LoadDexActivity.class);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        long waitTime = 30 * 1000;
        while (needWait(base, flag2thSHA1)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.d("LoadDex","wait ms :" + nowWait);
                if (nowWait < waitTime) {
                    Thread.sleep(200);
                } else { // Stop waiting once the timeout is reached
                    return;
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling and the timeout still
                // applies.
                e.printStackTrace();
            }
        }
    }
}
