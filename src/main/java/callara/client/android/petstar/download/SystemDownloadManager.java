/*
 * Starts system DownloadManager downloads for four cases: a plain file, a font archive and two
 * kinds of APK. Each method gets the DOWNLOAD_SERVICE, builds a Request from the URL, sets which
 * networks and UI it may use, and enqueues it. The font and APK methods save the returned id in
 * SystemPreferencesStore, and SystemDownloadReceiver later matches completion broadcasts against
 * those saved ids. Plain-file downloads are not recorded, so nothing reacts when they finish. Any
 * exception, including a URL that cannot be parsed, is caught and shown as a long toast instead of
 * being thrown.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SystemDownloadManager {

    /**
     * 系统下载
     */
    public static void downloadFile(Context context, String url){
        try{
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(url));
            // With Wi-Fi as the only allowed network, DownloadManager holds the request in its
            // queue until Wi-Fi is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // Keeps this download out of the system Downloads app; the APK methods set this to
            // true.
            request.setVisibleInDownloadsUi(false);
            // The returned id is discarded, so no later code can match this download's completion.
            downloadManager.enqueue(request);
        }catch (Exception e){
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_780), Toast.LENGTH_LONG);
        }
    }

    /** 下载字体 */
    public static void downloadFontFile(Context context){
        try{
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri("http://res.petapp.example/client/font/HYLeMiaoTiJRegular.zip"));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(false);
            // Only one font id is kept, so enqueueing again overwrites it, and the receiver then
            // unzips only the most recent font download.
            long downloadId = downloadManager.enqueue(request);
            // The id is written through BaseApplication.app rather than the caller's context, so
            // it is stored the same way no matter which screen called this.
            SystemPreferencesStore.getInstance().saveDownloadFontFileId(BaseApplication.app, downloadId);
        }catch (Exception e){
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_357), Toast.LENGTH_LONG);
        }
    }

    /**
     * 下载更新安装包
     */
    public static void downloadUpdateApkFile(Context context, String url){
        try{
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(url));
            //设置下载文件存放路径
            String fileName = "Yourpet.apk";
            // Uses a fixed file name in the public Downloads directory, so every update download
            // targets the same name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            //指定通知的可见性
            //DownloadManager.Request.VISIBILITY_VISIBLE：下载过程中可见，下载结束后自动消失
            //DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED：下载过程中可见，下载结束后可见，通知提醒用户下载完成
            //DownloadManager.Request.VISIBILITY_HIDDEN：不显示，需要在manifest中添加权限
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The notification stays up while downloading and is removed when the download
            // finishes, so the install prompt comes from the receiver, not from the notification.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            // The APK MIME type tells the platform what the finished file is when it is opened
            // from the Downloads UI.
            request.setMimeType("application/vnd.android.package-archive");
            long downloadId = downloadManager.enqueue(request);
            // This shares one stored APK id with downloadApkFile, so the receiver only opens the
            // installer for whichever APK download was enqueued last.
            SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadId);
            // This success toast appears as soon as the request is queued, before any data has
            // arrived; any download failure after that gets no toast from here.
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        }catch (Exception e){
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }

    /**
     * 下载安装包
     */
    public static void downloadApkFile(Context context, String url){
        try{
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Unlike the update variant, no destination is set, so DownloadManager chooses where
            // to store the file, and the receiver reads the path back from COLUMN_LOCAL_URI.
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(url));
            //指定通知的可见性
            //DownloadManager.Request.VISIBILITY_VISIBLE：下载过程中可见，下载结束后自动消失
            //DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED：下载过程中可见，下载结束后可见，通知提醒用户下载完成
            //DownloadManager.Request.VISIBILITY_HIDDEN：不显示，需要在manifest中添加权限
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            long downloadId = downloadManager.enqueue(request);
            SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadId);
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_35));
        }catch (Exception e){
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_991), Toast.LENGTH_LONG);
        }
    }

}
