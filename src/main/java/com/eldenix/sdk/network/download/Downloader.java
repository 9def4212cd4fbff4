/*
 * Tracks one APK update download through Android's DownloadManager and installs the APK when it
 * succeeds. down() enqueues the request, asking first on non-Wi-Fi networks, or installs a
 * finished file. The enqueued id, URL, file name and version are saved in preferences, so a new
 * Downloader for the same URL and version picks up the earlier download's state. A content
 * observer and a completion broadcast receiver re-read progress. Status is posted to a main-looper
 * Handler, and callbackByStatus turns it into DownloadListener calls and the
 * isDownloading/isComplete flags.
 */
package com.eldenix.sdk.network.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.NetTipsDialog;

import java.io.File;

public class Downloader {
    public static final String TAG = "Downloader";
    private Context context;
    private PermissionManager permissionManager;

    /**
     * Preference keys for the last enqueued download, written together in realDown and read by the
     * constructor, down and installApk.
     */
    private String KEY_DOWNLOAD_ID = "sdk_key_downloadId";
    private String KEY_DOWNLOAD_NAME = "sdk_key_download_name";
    private String KEY_DOWNLOAD_URL = "sdk_key_download_url";
    private String KEY_DOWNLOAD_VERSION = "sdk_key_download_version";

    private String downloadUrl;
    private String downloadVersion;//下载文件版本号
    private long downloadId = 0;
    /**
     * Last status seen by callbackByStatus; down() checks it against STATUS_SUCCESSFUL to choose
     * install over a new download.
     */
    private int downloadStatus = DownloadManager.STATUS_PENDING;
    private int downloadType = 1;
    private String download_file_name = "sdk_update_temp.apk";
    private DownloadManager downloadManager = null;
    private DownloadManagerPro downloadManagerPro;
    private DownloadListener downloadListener;
    private Handler handler;
    private boolean isComplete = false;
    private boolean isDownloading = false;

    private long downloadSize;//已下载字节大小
    private long totalSize;//下载总字节大小


    /**
     * The context is cast to Activity here and in down(), so it must be an Activity.
     */
    public Downloader(Context context, String downloadUrl, String downloadVersion) {
        this.context = context;
        permissionManager = PermissionManager.getInstance((Activity) context);
        this.downloadUrl = downloadUrl;
        this.downloadVersion = downloadVersion;

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
        // The observer is registered with a null handler, so its updates can arrive off the main
        // thread; this handler moves them to the main thread. arg1 is the downloaded bytes, arg2
        // the total bytes and obj the boxed status, matching the array sent by updateView.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int downloadSize = msg.arg1;
                int totalSize = msg.arg2;
                int status = (int) msg.obj;
                Logger.d("downloadSize:" + downloadSize + ",totalSize:" + totalSize + ",status:" + status);
                callbackByStatus(status, downloadSize, totalSize);
            }
        };

        // Defaults to 0 when nothing was saved, and updateView ignores ids that are not positive.
        downloadId = ApplicationPrefUtils.getLong(context, KEY_DOWNLOAD_ID, 0);
        // Restores state only when both the saved URL and the saved version equal the new ones, so
        // a different update never shows an old download's progress.
        if (isSameDownloadUrl(downloadUrl) && isSameUpdateVersion(downloadVersion)) {
            updateView();
        }
        registerObserver();
    }

    /**
     * Only RUNNING updates the byte counters, and onUpdate fires only when the downloaded count
     * changed; for example, two notifications that both report 5000 bytes give one onUpdate.
     */
    private void callbackByStatus(int status, long downloadSize, long totalSize) {
        this.downloadStatus = status;
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                Logger.v(TAG, "STATUS_PAUSED");
                downloadListener.onPause();
                break;
            case DownloadManager.STATUS_PENDING:
                Logger.v(TAG, "STATUS_PENDING");
                break;
            case DownloadManager.STATUS_RUNNING:
                Logger.v(TAG, "STATUS_RUNNING");
                if (this.downloadSize != downloadSize) {
                    this.downloadSize = downloadSize;
                    this.totalSize = totalSize;
                    downloadListener.onUpdate(downloadSize, totalSize);
                }
                // Also when the download was started before this downloader (an earlier run).
                isDownloading = true;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Logger.v(TAG, "下载完成");
                isComplete = true;
                isDownloading = false;
                downloadListener.onComplete();
                break;
            case DownloadManager.STATUS_FAILED:
                Logger.v(TAG, "STATUS_FAILED");
                // Removes the failed entry from DownloadManager before reporting the error.
                downloadManager.remove(downloadId);
                isComplete = false;
                isDownloading = false;
                downloadListener.onError();
                break;
        }
    }

    /**
     * Reloads the file name from preferences, since the download may have been enqueued by an
     * earlier Downloader instance.
     */
    private void installApk() {
        Logger.i(TAG, "start installApk");
        download_file_name = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_NAME, "");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + download_file_name);
        Logger.i("[downloader] installApk filePath:" + download_file_name);
        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri = downloadManager.getUriForDownloadedFile(downloadId);
                } else {
                    apkUri = Uri.fromFile(file);
                }

                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // If the installer cannot be started, the user is told to install the package from
                // the download app instead.
                CommonUtils.showToast(context, "更新已完成，请打开下载器安装最新游戏包！");
            }
        } else {
            Logger.e(TAG, "file not exit ! download retry! ");
            CommonUtils.showToast(context, "文件不存在，将重新下载");
            // Clears isComplete first, so down() does not route straight back into installApk.
            isComplete = false;
            down();
        }
    }

    private boolean isSameDownloadUrl(String downloadUrl) {
        String lastUrl = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_URL, "");
        boolean result = lastUrl.equals(downloadUrl);
        Logger.i("[downloader] isSameDownloadUrl:" + result + "\n ,lastUrl:" + lastUrl + "\n ,newUrl:" + downloadUrl);
        return result;
    }

    private boolean isSameUpdateVersion(String downloadVersion) {
        String lastVersion = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_VERSION, "");
        boolean result = lastVersion.equals(downloadVersion);
        Logger.i("[downloader] isSameUpdateVersion:" + result + "\n ,lastUrl:" + lastVersion + "\n ,newUrl:" + downloadVersion);
        return result;
    }

    /**
     * Returns early to request storage permission when it is missing, or shows a toast when a
     * download is already running; otherwise it enqueues a new request.
     */
    private void realDown() {
        if (permissionManager.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionManager.requestPermissions();
            return;
        }

        if (isDownloading) {
            CommonUtils.showToast(context, "下载更新中，请耐心等待哦~");
            return;
        }

        Uri uri = Uri.parse(downloadUrl);
        File fileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        fileDirectory.mkdir();
        // A unique name per attempt, the package name plus "_" plus the current millis plus
        // ".apk", so a new download never collides with an earlier file.
        download_file_name = context.getPackageName() + "_" + System.currentTimeMillis() + ".apk";
        Logger.i("开始下载操作:" + download_file_name);

        DownloadManager.Request request = new DownloadManager.Request(uri).
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).
                setAllowedOverRoaming(false).//漫游等条件是否允许下载
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).  //  VISIBILITY_VISIBLE 下载过程中可见, 下载完后自动消失   VISIBILITY_VISIBLE_NOTIFY_COMPLETED下载过程与下载完成后都可见.
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, download_file_name);
        // Persists the id and its details right after enqueueing, so status lookups and the
        // install can find this download after a restart.
        downloadId = downloadManager.enqueue(request);
        ApplicationPrefUtils.setLong(context, KEY_DOWNLOAD_ID, downloadId);
        ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_URL, downloadUrl);
        ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_NAME, download_file_name);
        ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_VERSION, downloadVersion);

        downloadListener.onStart();
        isDownloading = true;
    }

    /**
     * Listens on the application context, so the receiver is not bound to the Activity.
     */
    private void registerObserver() {
        // Once per downloader: down() calls this again.
        if (downloadObserver != null) {
            return;
        }
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadObserver = new DownloadChangeObserver(null);
        // Notifies for descendants too, so per-download URIs under my_downloads trigger
        // updateView.
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    }

    /**
     * Reads bytes and status for the current id and posts them to the handler instead of calling
     * callbackByStatus directly.
     */
    private void updateView() {
        if (downloadId > 0) {
            int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
            handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
        }
    }

    /**
     * Example: status SUCCESSFUL with isComplete true installs; status RUNNING on mobile data
     * shows NetTipsDialog and calls realDown only on confirm; on Wi-Fi realDown runs at once. When
     * status is SUCCESSFUL but isComplete is false, nothing is enqueued.
     */
    public void down() {
        Logger.i("call down(), downloadStatus:" + downloadStatus + ", isComplete:" + isComplete);
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {//下载已成功
            if (isComplete) {//下载已完成，安装apk
                download_file_name = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_NAME, "");
                Logger.i("download file:" + download_file_name);
                installApk();
                return;
            }
        } else if (NetworkUtils.getNetWorkType(context) != ConnectivityManager.TYPE_WIFI) {
            new NetTipsDialog((Activity) context, new NetTipsDialog.Callback() {
                @Override
                public void onConfirm() {
                    realDown();
                }
            }).show();
        } else {
            realDown();
        }
        // Runs on every path; registerObserver returns at once after its first call.
        registerObserver();
    }

    /**
     * Each change under the downloads content URI re-queries the current download's progress.
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is missing, which never matches an id from enqueue.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Logger.e(TAG, "下载完成：" + completedId + ",action:" + intent.getAction());
            // Only this downloader's download, and only when it succeeded (a failed one is reported too).
            if (downloadListener == null || completedId != downloadId
                    || downloadManagerPro.getBytesAndStatus(completedId)[2] != DownloadManager.STATUS_SUCCESSFUL) return;
            downloadListener.onComplete();
            // The filter only admits ACTION_DOWNLOAD_COMPLETE, so this check passes for every
            // broadcast that reaches here.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                installApk();
            }
            // Set after installApk returns, so a later down() call installs again.
            isComplete = true;
        }
    };

    /**
     * Content URI of the downloads this app enqueued, observed by registerObserver.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private DownloadChangeObserver downloadObserver;

    /**
     * Must be set before any status arrives, since callbackByStatus and realDown call the
     * listener.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadVersion(String downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

}
