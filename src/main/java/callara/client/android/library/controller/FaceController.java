/*
 * Runs face-pack operations for an account through one lazily created instance. List, detail and
 * command calls go through the BaseControllers runners and HttpFaceStore. The buy, delete and sort
 * hooks then change the local use list read from FacePreferencesStore. downloadFace and
 * checkFaceUpdate work out, face by face, whether the unpacked source exists and whether a zip is
 * on disk. From that they start a DownloadController download, unzip the existing zip into the
 * account's face cache dir, or do nothing. The hand-written async methods report through a
 * Controller: callStart, then callNext and callComplete, or callError.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.FacePreferencesStore;
import callara.client.android.library.store.remote.HttpFaceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class FaceController extends BaseControllers {
    /**
     * SingletonHolder is only initialised on the first call, and class initialisation runs once
     * even if several threads call this at the same time.
     */
    public static FaceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that only SingletonHolder can create the instance.
     */
    private FaceController() {
    }

    private static class SingletonHolder {
        public static final FaceController INSTANCE = new FaceController();
    }

    /**
     * Reads from the account's face map store rather than over HTTP. The work runs on the async IO
     * command queue and delivers the whole list in one callNext, followed by callComplete.
     */
    public Controller getFaceSourceList(final Account account, Listener<List<FaceSourceBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FaceSourceBean> cacheFaceSourceBeans = account.getFaceMapStoreManager().getFaceSourceList();
                    callNext(controller, cacheFaceSourceBeans);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Wraps any other exception so the listener's onError always receives a
                    // ClientException.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Picks one of four outcomes. If the unpacked source exists, it reports true and completes at
     * once. If the zip fails checkFile, it starts a fresh download. If the zip exists and its
     * recorded progress is complete, it unzips it. Otherwise it restarts the download and records
     * a statistics event. If a task for this URL is already running, none of this happens.
     */
    public void downloadFace(final Account account, FaceBean faceBean, final Listener<Boolean> listener) {
        final Controller downloadFaceController = new Controller(account, listener);
        callStart(downloadFaceController);

        // This check runs on the caller's thread before any async work is handed off.
        boolean isLocalSourceExist = account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean);
        if (isLocalSourceExist) {
            callNext(downloadFaceController, true);
            callComplete(downloadFaceController);
        } else {
            File downloadFile = account.getFaceMapStoreManager().getLocalZip(faceBean);
            boolean checkFile = FileUtils.checkFile(downloadFile);
            if (!checkFile) {
                File filesDir = BaseApplication.app.getFaceDownloadDir();
                // The target path is the face download dir plus the last URL segment. For example,
                // a URL ending in a/b/pack12.zip is saved as <downloadDir>/pack12.zip.
                String fileName = getFileName(faceBean.downloadUrl);
                String downloadFileName = filesDir + "/" + fileName;
                Uri destinationUri = Uri.parse(downloadFileName);
                File unZipFoler = account.getFileStoreManager().getFaceCacheDir();
                // The unzip folder is passed to FaceDownloadEvent, and the listener is not called
                // from this method.
                DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFoler));
            } else {
                // Only act when no download of this face is already running
                if (DownloadController.getInstance().getRunningDownloadTask(faceBean.downloadUrl) == null) {
                    // generateId derives the FileDownloader task id from the same URL and absolute
                    // path that the download used, so getSoFar and getTotal read that task's
                    // stored progress.
                    int taskId = FileDownloadUtils.generateId(faceBean.downloadUrl, downloadFile.getAbsolutePath());
                    long soFar = FileDownloader.getImpl().getSoFar(taskId);
                    long total = FileDownloader.getImpl().getTotal(taskId);
                    // total > 0 excludes a task with no recorded progress. If soFar and total were
                    // both 0, they would otherwise match and count as a finished file.
                    if (total > 0 && soFar == total) {
                        File filesDir = BaseApplication.app.getFaceDownloadDir();
                        String fileName = getFileName(faceBean.downloadUrl);
                        String downloadFileName = filesDir + "/" + fileName;
                        Uri destinationUri = Uri.parse(downloadFileName);
                        Uri unZipFoler = Uri.parse((account.getFileStoreManager().getFaceCacheDir().toString()));
                        // The unzip result is forwarded straight to this method's controller, so
                        // the caller's listener sees the unzip outcome as the download outcome.
                        BusinessControllers.getInstance().unZipFolder(account, destinationUri, unZipFoler, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean aBoolean) {
                                callNext(downloadFaceController, aBoolean);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // FaceUpdateEvent is posted before callComplete, so event
                                // subscribers are notified no later than the listener's
                                // completion.
                                EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                                callComplete(downloadFaceController);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                callError(downloadFaceController, error);
                            }
                        });
                    } else {
                        // The zip is partial or its progress is unknown, so it is downloaded again
                        // to the same path.
                        File filesDir = BaseApplication.app.getFaceDownloadDir();
                        String fileName = getFileName(faceBean.downloadUrl);
                        String downloadFileName = filesDir + "/" + fileName;
                        Uri destinationUri = Uri.parse(downloadFileName);
                        File unZipFoler = account.getFileStoreManager().getFaceCacheDir();
                        DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFoler));
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                    }
                }
            }


        }


    }

    /**
     * Returns the text after the last '/'. For "a/b/c.zip" this is "c.zip", and a string without
     * '/' is returned whole. String.split drops trailing empty parts, so "a/b/" gives "b". A null
     * uri throws.
     */
    private String getFileName(String uri) {
        String[] texts = uri.split("/");
        return texts[texts.length - 1];
    }

    /**
     * needCache drives both cache flags of ControllerCacheParams. The label and page arguments
     * distinguish this query from the others.
     */
    public Controller getFaceCenterList(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<FaceCenterListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceCenterList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceCenterListBean>() {
            @Override
            public FaceCenterListBean run(Controller controller) {
                // HttpFaceStore takes pageSize before pageNum here, the reverse of this method's
                // parameter order.
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).faceCenterList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Changes and returns the same bean. It keeps only faces whose unpacked source exists locally,
     * and a null useList becomes an empty list.
     */
    private FaceUseListBean filterFace(Account account, FaceUseListBean faceUseListBean) {
        List<FaceBean> faceBeans = new ArrayList<>();
        if (faceUseListBean.useList == null) {
            faceUseListBean.useList = new ArrayList<>();
        }
        // The loop walks this copy so that removing from useList during iteration does not throw
        // ConcurrentModificationException.
        faceBeans.addAll(faceUseListBean.useList);
        for (FaceBean faceBean : faceBeans) {
            boolean isLocalSourceExist = account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean);
            if (!isLocalSourceExist) {
                faceUseListBean.useList.remove(faceBean);
            }
        }
        return faceUseListBean;
    }

    /**
     * Reads the stored use list from local preferences and makes no network call. The listener
     * receives only the faces already unpacked on disk.
     */
    public Controller getFaceUseList(final Account account, final Listener<FaceUseListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(account);
                    if (faceUseListBean != null) {
                        callNext(controller, filterFace(account, faceUseListBean));
                        callComplete(controller);
                    } else {
                        // Nothing stored yet is treated as a load failure, not as an empty list.
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.load_fail)));
                    }

                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    e.printStackTrace();
                }

            }
        });
        return controller;
    }

    /**
     * Uses the same pattern as getFaceCenterList, and the store again takes pageSize before
     * pageNum.
     */
    public Controller getFaceBuyList(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<FaceBuyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceBuyList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceBuyListBean>() {
            @Override
            public FaceBuyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceBuyList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * The cache params and the store call are both keyed by mapsId alone.
     */
    public Controller getFaceDetail(final Account account, final boolean needCache, final long mapsId, final Listener<FaceDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceDetail", mapsId), account, listener, new ControllerRunnable<FaceDetailBean>() {
            @Override
            public FaceDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceDetail(controller.getTag(), mapsId);
            }
        });
    }

    /**
     * After the server call, onPostRun puts the bought face at the front of the local use list
     * unless an entry with the same id is present. It saves the list whatever Boolean was
     * returned. For example, [5, 7] plus id 9 gives [9, 5, 7], while buying 7 leaves [5, 7].
     */
    public Controller buyFace(final Account account, final FaceBean faceBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).buyFace(controller.getTag(), faceBean.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(account);
                // With no stored list or no inner list, it starts from an empty one, so the first
                // purchase produces a one-item list.
                if (faceUseListBean == null) {
                    faceUseListBean = new FaceUseListBean();
                }

                if (faceUseListBean.useList == null) {
                    faceUseListBean.useList = new ArrayList<>();
                }
                boolean container = false;
                for (FaceBean item : faceUseListBean.useList) {
                    if (item.id == faceBean.id) {
                        container = true;
                        break;
                    }
                }

                if (!container) {
                    faceUseListBean.useList.add(0, faceBean);
                }

                FacePreferencesStore.saveFaceUserList(account, faceUseListBean);
            }
        }, R.string.get_face_fail);
    }

    /**
     * After the server call, onPostRun removes the first matching entry from the loaded list. It
     * also deletes the unpacked folder named after mapsId, for example <faceCacheDir>/42 for id
     * 42.
     */
    public Controller deleteFace(final Account account, final long mapsId, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).deleteFace(controller.getTag(), mapsId);
            }


            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(account);

                if (faceUseListBean == null) {
                    faceUseListBean = new FaceUseListBean();
                }

                if (faceUseListBean.useList == null) {
                    faceUseListBean.useList = new ArrayList<>();
                }

                FaceBean container = null;
                for (FaceBean item : faceUseListBean.useList) {
                    if (item.id == mapsId) {
                        container = item;
                        break;
                    }
                }

                if (container != null) {
                    faceUseListBean.useList.remove(container);
                }
                File f = new File(account.getFileStoreManager().getFaceCacheDir(), String.valueOf(mapsId));
                // deleteQuietly swallows failures and ignores a missing path, so the hook does not
                // raise an error for a face that was never unpacked.
                org.apache.commons.io.FileUtils.deleteQuietly(f);
            }
        }, R.string.pet_text_2278);
    }

    /**
     * Sends the face ids to the server in the given list order. It then saves this same bean
     * locally, so the stored order matches what was sent.
     */
    public Controller sortFace(final Account account, final FaceUseListBean faceUseListBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).sequenceFace(controller.getTag(), getMapIdsString(faceUseListBean));
            }

            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                FacePreferencesStore.saveFaceUserList(account, faceUseListBean);
            }
        }, R.string.pet_text_2279);
    }

    /**
     * Returns the ids in list order, for example faces [9, 5, 7] give [9L, 5L, 7L]. It needs a
     * non-null useList.
     */
    private List<Long> getMapIdsString(FaceUseListBean faceUseListBean) {
        List<Long> ids = new ArrayList<>();
        for (FaceBean faceBean : faceUseListBean.useList) {
            ids.add(faceBean.id);
        }
        return ids;
    }


    /**
     * Fetches the current use list from the server and saves it. It then empties the face cache
     * dir and, for each listed face without a local source, either downloads its zip or unzips the
     * existing one. callNext(true) follows the loop without waiting on that work, because
     * downloads report through FaceDownloadEvent and the unzip gets a null listener.
     */
    public Controller checkFaceUpdate(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceUseListBean faceUseListBean = account.getHttpStoreManager().getStore(HttpFaceStore.class).getUseFaceList(controller.getTag());
                    FacePreferencesStore.saveFaceUserList(account, faceUseListBean);


                    File dir = account.getFileStoreManager().getFaceCacheDir();
                    // File.list() returns null when the path is not a directory or cannot be read.
                    // In that case the clearing step is skipped.
                    if (dir.list() != null) {
                        for (String fileName : dir.list()) {
                            File f = new File(account.getFileStoreManager().getFaceCacheDir() + "/" + fileName);
                            // Each entry is removed with commons-io deleteDirectory. An
                            // IOException from it ends the whole run in the generic catch below.
                            org.apache.commons.io.FileUtils.deleteDirectory(f);
                        }
                    }
                    if (faceUseListBean != null && faceUseListBean.useList != null) {
                        for (final FaceBean faceBean : faceUseListBean.useList) {
                            boolean isLocalSourceExist = account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean);
                            if (!isLocalSourceExist) {
                                File filesDir = BaseApplication.app.getFaceDownloadDir();
                                String fileName = getFileName(faceBean.downloadUrl);
                                String downloadFileName = filesDir + "/" + fileName;
                                Uri destinationUri = Uri.parse(downloadFileName);
                                File unZipFolder = account.getFileStoreManager().getFaceCacheDir();
                                boolean isZipExists = account.getFaceMapStoreManager().isLocalZipExists(faceBean);
                                if (!isZipExists) {
                                    DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFolder));
                                } else {
                                    // The zip is already on disk, so only the unzip step runs.
                                    // Uri.fromFile builds the target here, whereas downloadFace
                                    // parses the dir's string path.
                                    BusinessControllers.getInstance().unZipFolder(account, destinationUri, Uri.fromFile(unZipFolder), null);
                                }
                            }
                        }
                    }
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }

            }
        });
        return controller;
    }

}
