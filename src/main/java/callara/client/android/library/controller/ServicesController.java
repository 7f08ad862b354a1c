/*
 * Exposes the client's pet-service requests as asynchronous calls that each return a Controller
 * and report results through a Listener. Most public methods pass a ControllerRunnable to the
 * inherited runDataController, with cache parameters, or to runCommandController, without them.
 * Each runnable's run asks the account's HttpServicesStore for the data and passes along the
 * controller's tag. getAppList builds the same flow by hand: an optional cache read on the command
 * queue, then a network request on an HTTP thread, with each app flagged by whether its package is
 * installed. Game results go through shared helpers that set each game's status and download
 * progress from install state, a finished local APK, or FileDownloader's byte counts. Location
 * queries read the last known coordinates on the calling thread and send them scaled by one
 * million.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpServicesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared singleton with no fields of its own, so any state lives in BaseControllers, the Account
 * passed in, or the stores it reaches.
 */
public class ServicesController extends BaseControllers {

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so every caller
     * shares one instance without explicit locking.
     */
    private static class SingletonHolder {
        public static final ServicesController INSTANCE = new ServicesController();
    }

    public static ServicesController getInstance() {
        return ServicesController.SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private ServicesController() {
    }

    public Controller getPetIntroduce(Account account, final long breedId, final Listener<PetIntroduceBean> listener) {
        // Passes null cache parameters, so this lookup has no cache settings, unlike the list
        // methods below.
        return runDataController(null, account, listener, new ControllerRunnable<PetIntroduceBean>() {

            @Override
            public PetIntroduceBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getPetIntroduce(controller.getTag(), breedId);
            }
        });
    }

    public Controller getDiseaseList(Account account, final boolean isNeedCache, final long raceId, final Listener<GetDiseasesBean> listener) {
        // needCache fills both leading flags, and the name "DiseaseList" plus raceId follow it,
        // the same name-plus-arguments shape that getAppList hands straight to the cache store.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "DiseaseList", raceId), account, listener, new ControllerRunnable<GetDiseasesBean>() {

            @Override
            public GetDiseasesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getDiseaseList(controller.getTag(), raceId);
            }
        });
    }

    public Controller weightTest(Account account, final int petType, final long breedId, final int gender, final int month, final int weight, final Listener<WeightTestBean> listener) {
        // A command rather than a data call: all five measurements go to the server in one request
        // and no cache parameters are given.
        return runCommandController(account, listener, new ControllerRunnable<WeightTestBean>() {

            @Override
            public WeightTestBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).weightTest(controller.getTag(), petType, breedId, gender, month, weight);
            }
        });
    }

    public Controller ageConvert(Account account, final int petType, final int bodySize, final int petAge, final Listener<AgeConvertBean> listener) {
        // Like weightTest, this goes through runCommandController with no cache parameters.
        return runCommandController(account, listener, new ControllerRunnable<AgeConvertBean>() {

            @Override
            public AgeConvertBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).ageConvert(controller.getTag(), petType, bodySize, petAge);
            }
        });
    }

    public Controller getAppList(final Account account, final boolean needCache, final long time, final int pageSize, final Listener<GetAppsBean> listener) {
        // Built by hand instead of through runDataController, because both the cached and the
        // fresh app lists need per-app install flags set before the listener sees them.
        final Controller controller = new Controller(account, listener);
        // Start is signalled on the calling thread, before any queued work runs.
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancellation is checked before the cache stage and again inside the HTTP
                    // runnable, so a cancel between the two stages still stops the network
                    // request.
                    if (!controller.isCancel()) {
                        if (needCache) {
                            // The cache entry is keyed by the name "AppList" plus time and
                            // pageSize, matching the saveCache call below; a null result is
                            // reported as a cache miss, but the network request still runs.
                            CacheResult<GetAppsBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetAppsBean.class, "AppList", time, pageSize);
                            if (cacheResult == null) {
                                callCacheFail(controller);
                            } else {
                                // Install state is checked again on every read instead of trusting
                                // the cached flag, because apps may have been installed or removed
                                // since the list was saved.
                                for (AppBean appBean : cacheResult.result.apps) {
                                    if (APKUtils.isInstall(BaseApplication.app, appBean.packageName)) {
                                        appBean.isInstall = true;
                                    } else {
                                        appBean.isInstall = false;
                                    }
                                }
                                // The cached list reaches the listener first; the fresh list
                                // follows through callNext once the network request finishes.
                                callCacheComplete(controller, cacheResult.result);
                            }
                        }
                        //请求新数据
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs on a separate HTTP thread after the cache stage has
                                    // been queued, so the cached result is delivered without
                                    // waiting for the network.
                                    if (!controller.isCancel()) {
                                        GetAppsBean result = account.getHttpStoreManager().getStore(HttpServicesStore.class).getAppList(controller.getTag(), time, pageSize);
                                        // A null response becomes a ClientException carrying the
                                        // localized data-failure message, which the catch below
                                        // reports through callError.
                                        if (result == null) {
                                            throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                                        }
                                        for (AppBean appBean : result.apps) {
                                            if (APKUtils.isInstall(BaseApplication.app, appBean.packageName)) {
                                                appBean.isInstall = true;
                                            } else {
                                                appBean.isInstall = false;
                                            }
                                        }
                                        // The listener gets the result and completion before the
                                        // cache is written, so a slow write does not delay the UI.
                                        callNext(controller, result);
                                        callComplete(controller);
                                        //保存缓存
                                        if (needCache) {
                                            // Saved under the same name and arguments used for the
                                            // read above, so the next call with this time and
                                            // pageSize finds this response.
                                            account.getHttpCacheStoreManager().saveCache(result, "AppList", time, pageSize);
                                        }
                                    }
                                } catch (ClientException e) {
                                    // ClientExceptions keep their own message; any other exception
                                    // is replaced by the generic data-failure message and its
                                    // cause is dropped.
                                    callError(controller, e);
                                } catch (Exception e) {
                                    ClientException exception = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                                    callError(controller, exception);
                                }
                            }
                        });
                    }
                } catch (ClientException e) {
                    // This catch covers only the cache stage; errors from the network stage are
                    // caught inside the inner runnable.
                    callError(controller, e);
                } catch (Exception e) {
                    ClientException exception = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                    callError(controller, exception);
                }
            }
        });
        return controller;
    }

    public Controller getGameList(final Account account, final boolean needCache, final long time, final int pageSize, final Listener<GetGamesBean> listener) {
        // The cache name "GameList" combined with time and pageSize tells these pages apart from
        // the paged "FineGameList" entries.
        return runDataController(new ControllerCacheParams(needCache, needCache, "GameList", time, pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {

            @Override
            public GetGamesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameList(controller.getTag(), time, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetGamesBean newResult) {
                super.onPostRun(controller, newResult);
                // Only onPostRun is overridden, so every game in the network result gets status 5
                // and no install or download check is done.
                initWebGameBeanSync(newResult);
            }
        });
    }

    public Controller getFineGameList(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<GetGamesBean> listener) {
        // Pages here are addressed by pageNum instead of the time cursor getGameList uses.
        return runDataController(new ControllerCacheParams(needCache, needCache, "FineGameList", pageNum, pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {

            @Override
            public void onPreCacheComplete(Controller controller, GetGamesBean cacheResult) {
                super.onPreCacheComplete(controller, cacheResult);
                // The list is replaced with the copy from initGameBeanSync, so a cached result
                // whose games were null ends up with an empty list.
                cacheResult.games = initGameBeanSync(account, cacheResult.games);
            }

            @Override
            public GetGamesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getFineGameList(controller.getTag(), pageNum, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetGamesBean newResult) {
                super.onPostRun(controller, newResult);
                // Same status pass as the cache hook, so cached and fresh pages describe each
                // game's state the same way.
                newResult.games = initGameBeanSync(account, newResult.games);
            }
        });
    }

    public Controller getGameDetail(final Account account, final boolean isNeedCache, final long id, final Listener<GameDetailBean> listener) {
        // Cached by the name "GameDetail" plus the game id, so each game has its own cache entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "GameDetail", id), account, listener, new ControllerRunnable<GameDetailBean>() {

            @Override
            public void onPreCacheComplete(Controller controller, GameDetailBean cacheResult) {
                super.onPreCacheComplete(controller, cacheResult);
                // Mutates the cached bean in place; the helper returns early on null, so an empty
                // cache entry passes through unchanged.
                initGameDetailSync(account, cacheResult);
            }

            @Override
            public GameDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameDetail(controller.getTag(), id);
            }

            @Override
            public void onPostRun(Controller controller, GameDetailBean newResult) {
                super.onPostRun(controller, newResult);
                // Recomputed on the fresh result as well, so install or download changes since the
                // cached copy was saved are reflected.
                initGameDetailSync(account, newResult);
            }
        });
    }

    /**
     * Lets callers refresh the statuses of a list they already hold without a network request, for
     * example after a download or install event.
     */
    public Controller initGameBean(final Account account, final List<GameBean> games, final Listener<List<GameBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Uses the command queue without the IO variant used by getAppList, although the helper
        // does file and downloader lookups.
        runToAsyncCommandQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    // The listener receives a new list; the GameBean objects inside it are the
                    // caller's own and have been updated in place.
                    List<GameBean> newGameBeans = initGameBeanSync(account, games);
                    callNext(controller, newGameBeans);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Unlike getAppList, the original exception is wrapped, so its cause is kept.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    // Derives the game's status and download progress from its install and download state
    private void initGameDetailSync(final Account account, GameDetailBean gameBean) {
        if (gameBean != null) {
            // Type 2 games are set to status 5 and skip every file check.
            if (gameBean.type == 2) {
                gameBean.status = 5;
            } else {
                // A game with no download URL keeps whatever status it already had.
                if (!StringUtils.isEmpty(gameBean.downloadUrl)) {
                    if (APKUtils.isInstall(BaseApplication.app, gameBean.packageName)) {
                        gameBean.status = 4;
                    } else {
                        // A complete APK stored for this URL outranks any download progress,
                        // giving status 3.
                        File localApkFile = account.getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
                        if (localApkFile != null && localApkFile.exists() && localApkFile.isFile()) {
                            gameBean.status = 3;
                        } else {
                            File downloadFile = account.getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
                            // When no temporary download file is known, status and progress are
                            // left as they were; initGameBeanSync resets them to 0 in this case.
                            if (downloadFile != null) {
                                BaseDownloadTask mRunningTask = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);
                                // FileDownloader derives the task id from the URL and target path,
                                // so this must be the same path the download was started with for
                                // the byte counts to match.
                                int downloadId = FileDownloadUtils.generateId(gameBean.downloadUrl, downloadFile.getAbsolutePath());
                                // 已经下载完成，重命名文件，并且修改下载状态
                                long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                                long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                                // Equal non-zero counts mean the download finished; progress is
                                // pinned at 100 and the temporary file is renamed onto the local
                                // APK path.
                                if (totalBytes > 0 && soFarBytes == totalBytes) {
                                    gameBean.status = 3;
                                    gameBean.downloadProgress = 100;
                                    FileUtils.fileRename(localApkFile, downloadFile);
                                } else if (totalBytes > 0 && soFarBytes > 0) {
                                    // Progress is a truncated percentage: 3,000,000 of 4,000,000
                                    // bytes gives 0.75 × 100 = 75, and 2,999 of 4,000 gives
                                    // 74.975, cut to 74.
                                    gameBean.downloadProgress = (int) (((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100));
                                    // With partial bytes on disk, status 1 is chosen only while
                                    // DownloadController reports a running task for this URL;
                                    // otherwise status 2.
                                    if (mRunningTask != null && mRunningTask.isRunning()) {
                                        gameBean.status = 1;
                                    } else {
                                        gameBean.status = 2;
                                    }
                                } else {
                                    // Zero or unknown totals, or no bytes yet, reset the game to
                                    // status 0 with no progress.
                                    gameBean.status = 0;
                                    gameBean.downloadProgress = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same decision order as initGameDetailSync to every game in a list and returns a
     * new list.
     */
    private List<GameBean> initGameBeanSync(final Account account, final List<GameBean> games) {
        List<GameBean> newGameBeans = null;
        // A null input yields an empty list, so callers can assign the result to games without a
        // null check.
        if (games == null) {
            newGameBeans = new ArrayList<>();
        } else {
            // The copy is shallow: the same GameBean objects are mutated, so the caller's list
            // sees the new statuses too.
            newGameBeans = new ArrayList<>(games);
        }
        for (GameBean gameBean : newGameBeans) {
            // As in the detail version, type 2 overrides everything and moves on to the next game.
            if (gameBean.type == 2) {
                gameBean.status = 5;
                continue;
            }
            // Games without a download URL keep their status untouched.
            if (StringUtils.isEmpty(gameBean.downloadUrl)) {
                continue;
            }
            // An installed package wins over any local file or partial download state.
            if (APKUtils.isInstall(BaseApplication.app, gameBean.packageName)) {
                LogUtils.e("GAME IS INSTALL   " + gameBean.name);
                gameBean.status = 4;
            } else {
                // A stored APK for this URL means the download already finished, so status 3 is
                // used without asking the downloader.
                File localApkFile = account.getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
                if (localApkFile != null && localApkFile.exists() && localApkFile.isFile()) {
                    gameBean.status = 3;
                } else {
                    File downloadFile = account.getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
                    // Differs from the detail version here: a missing temporary file resets the
                    // game to status 0 with zero progress.
                    if (downloadFile == null) {
                        LogUtils.e("GAME tempDownloadFile is null  " + gameBean.name + " file path : " + (downloadFile == null ? " " : downloadFile.getAbsolutePath()));
                        gameBean.status = 0;
                        gameBean.downloadProgress = 0;
                        continue;
                    }
                    BaseDownloadTask mRunningTask = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);
                    // Id from URL and temporary path, used to read this task's byte counts from
                    // FileDownloader.
                    int downloadId = FileDownloadUtils.generateId(gameBean.downloadUrl, downloadFile.getAbsolutePath());
                    // 已经下载完成，重命名文件，并且修改下载状态
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // Finished download: status 3, progress 100, and the temporary file is renamed
                    // onto the local APK file.
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        gameBean.status = 3;
                        gameBean.downloadProgress = 100;
                        FileUtils.fileRename(localApkFile, downloadFile);
                    } else if (totalBytes > 0 && soFarBytes > 0) {
                        // Same truncating percentage as the detail version, for example 1 of 3
                        // bytes gives 33.
                        gameBean.downloadProgress = (int) (((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100));
                        if (mRunningTask != null && mRunningTask.isRunning()) {
                            LogUtils.e("GAME downloadTask is running  " + gameBean.name);
                            gameBean.status = 1;
                        } else {
                            gameBean.status = 2;
                        }
                    } else {
                        // No usable byte counts: reset to status 0 with no progress.
                        gameBean.status = 0;
                        gameBean.downloadProgress = 0;
                    }
                }
            }
        }
        // Always a list, never null, even when the input was null.
        return newGameBeans;
    }

    /**
     * Marks every game with status 5 without looking at install or download state; a null result
     * or game list is left alone.
     */
    private void initWebGameBeanSync(GetGamesBean result) {
        if (result != null && result.games != null) {
            for (GameBean game : result.games) {
                game.status = 5;
            }
        }
    }


    public Controller getNearPets(final Account account, final boolean needCache, final int pageNum, final int pageSize, final int gender, final long breedId, final long raceId, final Listener<NearPetListBean> listener) {
        // Read on the calling thread, so the request uses the location known when the call is
        // made, not when the background work runs.
        ClientLatLng lastLocationSync = ClientLocationStore.getInstance().getLastClientLatLng();
        // Degrees become scaled longs by multiplying by one million and truncating, for example
        // 31.2304 becomes 31230400; with no known location both values are sent as 0.
        final long latitude = lastLocationSync == null ? 0 : (long) (lastLocationSync.latitude * 1E06);
        final long longitude = lastLocationSync == null ? 0 : (long) (lastLocationSync.longitude * 1E06);
        // The cache name includes every filter but not the coordinates, so one cache entry is
        // shared across locations for the same filters.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NearPets", pageNum, pageSize, gender, breedId, raceId), account, listener, new ControllerRunnable<NearPetListBean>() {

            @Override
            public NearPetListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getNearPets(controller.getTag(), pageNum, pageSize, latitude, longitude, gender, breedId, raceId);
            }
        });

    }

    /**
     * Same location handling as getNearPets, with paging as the only filter.
     */
    public Controller getNearUsers(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<NearUserListBean> listener) {
        ClientLatLng lastLocationSync = ClientLocationStore.getInstance().getLastClientLatLng();
        final long latitude = lastLocationSync == null ? 0 : (long) (lastLocationSync.latitude * 1E06);
        final long longitude = lastLocationSync == null ? 0 : (long) (lastLocationSync.longitude * 1E06);
        // As with pets, latitude and longitude are left out of the cache name and arguments.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NearUsers", pageNum, pageSize), account, listener, new ControllerRunnable<NearUserListBean>() {

            @Override
            public NearUserListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getNearUsers(controller.getTag(), pageNum, pageSize, latitude, longitude);
            }
        });
    }

    public Controller getKnowledgeList(final Account account, final boolean needCache, final Listener<KnowledgeListBean> listener){
        // The cache name has no arguments, so there is only one cached knowledge list.
        return runDataController(new ControllerCacheParams(needCache,needCache,"KnowledgeList"),account,listener,new ControllerRunnable<KnowledgeListBean>() {

            @Override
            public KnowledgeListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getKnowledgeList(controller.getTag());
            }
        });
    }

    public Controller calculateMedicine(final Account account, final int weight, final int type, final float adultDosage , final Listener<MedicineCalculateBean> listener){
        // A command with no cache parameters: each dosage calculation asks the server for the
        // given weight, type and adult dosage.
        return runCommandController(account, listener, new ControllerRunnable<MedicineCalculateBean>() {
            @Override
            public MedicineCalculateBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineCalculate(controller.getTag(),weight,type,adultDosage);
            }
        });
    }

    public Controller getMedicineList(final Account account, final int type, final boolean needCache, final Listener<MedicineListBean> listener){
        // Cached by the name "MedicineList" plus type, so each medicine type has its own cache
        // entry.
        return runDataController(new ControllerCacheParams(needCache,needCache,"MedicineList",type), account, listener, new ControllerRunnable<MedicineListBean>() {
            @Override
            public MedicineListBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineList(controller.getTag(),type);

            }
        });
    }

}
