/*
 * Handles DownloadManager completion broadcasts by checking the finished id against the APK and
 * font ids that SystemDownloadManager saved. For the APK it reads the local file location from a
 * DownloadManager query and opens the installer. For the font it unzips the archive into the app
 * cache dir on a background executor, but only after checking that no zip entry would land outside
 * that dir. The APK id is checked first, so if both stored ids were equal only the installer path
 * would run. All exceptions are caught and ignored, so a broadcast never crashes the app.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import yourpet.client.android.corelibrary.ZipUtils;

public class SystemDownloadReceiver extends BroadcastReceiver{

    public SystemDownloadReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra yields 0, which then goes through the same comparisons against
                // the stored ids.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if(downloadId == SystemPreferencesStore.getInstance().getDownloadApkId(context)){
                    // Filtering by the single id makes the cursor hold at most one row, which
                    // moveToFirst selects.
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        //判断是否下载成功
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful status continues; failed, paused or pending downloads
                        // fall through to closing the cursor.
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if(!TextUtils.isEmpty(uriString)) {
                                // COLUMN_LOCAL_URI can be a bare path or a URI with a scheme, and
                                // both branches end with a file: Uri, so the installer always gets
                                // the same kind of URI.
                                Uri uri = UriUtils.parseUri(uriString);
                                if (uri.getScheme() == null) {// 直接使用路径
                                    uri = Uri.fromFile(new File(uriString));
                                } else {// Uri标准路径，如file:///sdcard等
                                    // A URI with a scheme is first turned into a filesystem path
                                    // by UriUtils.getFromMediaUri and then wrapped again as a file
                                    // Uri.
                                    uri = Uri.fromFile(new File(UriUtils.getFromMediaUri(context, uri)));
                                }
                                try {
                                    Intent apkIntent = IntentUtils.openApk(uri);
                                    // A receiver's context is not an Activity, so the platform
                                    // needs NEW_TASK to start the installer; a failure to start it
                                    // is swallowed.
                                    apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(apkIntent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // The cursor is closed whether or not it had a row; the empty-string and
                    // non-success cases also reach this line.
                    if (cursor != null)
                        cursor.close();
                }else if(downloadId == SystemPreferencesStore.getInstance().getDownloadFontFileId(context)){
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        //判断是否下载成功
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if(!TextUtils.isEmpty(uriString)) {
                                Uri uri = UriUtils.parseUri(uriString);
                                if (uri.getScheme() == null) {// 直接使用路径
                                    uri = Uri.fromFile(new File(uriString));
                                } else {// Uri标准路径，如file:///sdcard等
                                    uri = Uri.fromFile(new File(UriUtils.getFromMediaUri(context, uri)));
                                }
                                // Copies the Uri into a final local so the anonymous Runnable can
                                // capture it.
                                final Uri finalUri = uri;

                                // Reading and unzipping the archive runs on the IO executor, so it
                                // stays off the thread that delivers the broadcast.
                                AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String outDir = context.getCacheDir().getAbsolutePath();
                                            // Every entry is validated in a full pass first, so if
                                            // even one entry points outside the cache dir nothing
                                            // is extracted at all.
                                            if (entriesStayInside(finalUri.getPath(), outDir)) {
                                                ZipUtils.unZipFolder(finalUri.getPath(), outDir);
                                            }
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                        }else if(DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)){

                        }
                    }
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves each entry name against outDir, canonicalises it, and returns false on the first
     * entry that is neither the base dir nor under it. Read and open errors are thrown as
     * IOException, which the caller's catch swallows, so an unreadable archive is never extracted.
     */
    private static boolean entriesStayInside(String zipPath, String outDir) throws IOException {
        String base = new File(outDir).getCanonicalPath();
        // A separator-terminated prefix stops a sibling from matching. For example, with base
        // /x/cache the prefix is /x/cache/, so /x/cache2/a is rejected, while a bare
        // startsWith("/x/cache") would accept it.
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Canonicalising collapses .. segments; for example, the entry ../../f under
                // /x/cache becomes /f, which fails the prefix test.
                String path = new File(outDir, entry.getName()).getCanonicalPath();
                // The equals check accepts entries that resolve to the base dir itself, such as a
                // "." directory entry.
                if (!path.equals(base) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            // The stream is closed in finally, so it is also released on the early false return
            // and when an IOException is thrown.
            zis.close();
        }
        return true;
    }
}
