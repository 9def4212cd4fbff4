/*
 * Exercises PermissionManager and UpdateDialog on the game activity, using Robolectric's shadow
 * permissions, DownloadManager and network state. config builds an UpdateConfig for version 1.0.2
 * with a given type and URL. report rewrites a shadow download row, announces the change on
 * Downloader.CONTENT_URI and idles the main looper, so the dialog sees progress the way a real
 * download manager would send it. tapAndConfirmMobileData taps the update button and accepts the
 * confirmation that appears off Wi-Fi. The tests cover which permissions are requested and how
 * results toast or notify observers. They also follow a type-1 update through progress, pause,
 * finish, install, failure and retry, and cover repeat starts, the prompt-only type, an empty URL,
 * a missing permission and Wi-Fi.
 */
package com.eldenix.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.model.UpdateConfig;
import com.eldenix.sdk.network.download.Downloader;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Permissions, and the update prompt and its download. */
public class PermissionAndUpdateTest extends SdkTestCase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The tests compare each enqueued request's URI with this URL to find the update download
     * among the others.
     */
    private static final String APK = Constant.BASE_URL + "/download/game-1.0.2.apk";

    /**
     * In these tests type 1 is the type whose button downloads; type 2 only shows the prompt.
     */
    private static UpdateConfig config(int type, String url) {
        UpdateConfig config = new UpdateConfig();
        config.setUpdateType(type);
        config.setUpdateUrl(url);
        config.setUpdateVersion("1.0.2");
        config.setUpdateMsg("1.0.2：修复了若干问题");
        return config;
    }

    /**
     * Looks a view up through view() by its resource name; only VISIBLE counts, so both GONE and
     * INVISIBLE give false.
     */
    private static boolean shows(UpdateDialog dialog, String name) {
        return view(dialog, name).getVisibility() == View.VISIBLE;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** What the download manager does as the download goes on: updates its row, tells observers. */
    private void report(long id, int status, long bytes, long total) {
        // The row must already exist, meaning the SDK has enqueued it under this id; otherwise
        // there is no request to edit.
        ShadowDownloadManager.ShadowRequest row = shadowOf(downloads().getRequest(id));
        row.setStatus(status);
        row.setBytesSoFar(bytes);
        row.setTotalSize(total);
        // The row's values are set first, so that when the change is announced and the looper
        // idles, whatever observes this URI reads the new status and byte counts.
        app.getContentResolver().notifyChange(Downloader.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapAndConfirmMobileData(UpdateDialog dialog) {
        view(dialog, "btn_ok").performClick();
        // Off Wi-Fi the update button does not download at once. It first opens this AlertDialog,
        // and only the positive button goes on.
        AlertDialog ask = (AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionRequestsAskOnlyForWhatIsMissing() {
        UnityPlayerActivity game = startGame();
        // All four permissions start denied, so every later request depends on what is granted
        // after this point.
        shadowOf(app).denyPermissions(STORAGE, READ, PHONE, CAMERA);
        PermissionManager permissions = PermissionManager.getInstance(game);
        assertTrue(permissions.lacksPermission(CAMERA));
        permissions.initPermissions();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE, asked.requestCode);
        // Although camera is missing too, initPermissions asks for storage, read and phone state
        // only, and in that order.
        assertArrayEquals(new String[]{STORAGE, READ, PHONE}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE, READ);
        assertFalse(permissions.lacksPermission(STORAGE));
        // lacksPermissions is true when any one of the permissions is missing; here storage is
        // granted but camera is not.
        assertTrue("one of them is missing", permissions.lacksPermissions(STORAGE, CAMERA));
        // Returns true when it had to ask, which it does with request code 10303; once camera is
        // granted it returns false and asks nothing.
        assertTrue(permissions.requestCameraPermissions());
        asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(10303, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA);
        assertFalse(permissions.requestCameraPermissions());

        // A new game activity (the first one gone): requests go to it.
        shadowOf(app).denyPermissions(CAMERA);
        UnityPlayerActivity recreated = startGame();
        // getInstance with the new activity makes it the one the request is made on, so the code
        // is recorded on the recreated activity.
        assertTrue(PermissionManager.getInstance(recreated).requestCameraPermissions());
        assertEquals(10303, shadowOf(recreated).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionResultsNotifyObserversElseNameWhatIsMissing() {
        UnityPlayerActivity game = startGame();
        List<Object> notices = new ArrayList<>();
        // The observer records the state it is given; the final assertion shows that state is the
        // request code.
        PermissionManager.getInstance(game).addObserver((observable, state) -> notices.add(state));
        String[] asked = {STORAGE, READ, CAMERA};
        // These results say denied, yet what the toasts name follows the app's actual permission
        // state: after camera is granted, the same results for 10303 name storage.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app).denyPermissions(STORAGE, CAMERA);

        game.onRequestPermissionsResult(10304, asked, denied);
        assertEquals("请开启手机存储权限后重试", lastToast());
        game.onRequestPermissionsResult(10303, asked, denied);
        assertEquals("请开启相机权限后重试", lastToast());
        shadowOf(app).grantPermissions(CAMERA);
        ShadowToast.reset();
        game.onRequestPermissionsResult(10303, asked, denied);
        assertEquals("请开启手机存储权限后重试", lastToast());
        // While something is still missing, no result for either code reaches the observers.
        assertTrue(notices.isEmpty());

        shadowOf(app).grantPermissions(STORAGE);
        ShadowToast.reset();
        // new int[3] is all zeros, which equals PackageManager.PERMISSION_GRANTED.
        game.onRequestPermissionsResult(10304, asked, new int[3]);
        game.onRequestPermissionsResult(10303, asked, new int[3]);
        game.onRequestPermissionsResult(PermissionManager.PERMISSION_REQUEST_CODE, asked, new int[3]);
        // Only 10304 and 10303 notify; a result for PERMISSION_REQUEST_CODE reaches no observer.
        assertEquals(Arrays.asList(10304, 10303), notices);
        assertNull(lastToast());
    }

    @Test
    public void typeOneUpdateDownloadsShowsProgressAndInstalls() throws Exception {
        UnityPlayerActivity game = startGame();
        // Storage must be granted, or the update button asks for it instead of downloading.
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric numbers downloads from 0, the system from 1 (the SDK takes 0 for none).
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(Constant.BASE_URL + "/other")));
        UpdateDialog dialog = new UpdateDialog(game, config(1, APK));
        dialog.show();
        assertEquals("1.0.2：修复了若干问题", ((TextView) view(dialog, "tv_msg")).getText().toString());
        assertTrue(shows(dialog, "update_view_init"));
        // Forced: no close icon, and Back does not close it.
        assertEquals(View.GONE, view(dialog, "iv_close").getVisibility());
        // Type 1 is forced, so Back leaves the dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        tapAndConfirmMobileData(dialog);
        // Two requests: the one enqueued above to take id 0, and the update.
        assertEquals(2, downloads().getRequestCount());
        // The SDK stores the download id in preferences under this key; 0 is the default when none
        // is stored.
        long id = ApplicationPrefUtils.getLong(game, "sdk_key_downloadId", 0);
        assertEquals(APK, shadowOf(downloads().getRequest(id)).getUri().toString());

        // 512 of 2048 bytes gives 25, which the bar shows and the label renders as "更新中 - 25 %".
        report(id, DownloadManager.STATUS_RUNNING, 512, 2048);
        assertFalse(shows(dialog, "update_view_init"));
        assertTrue(shows(dialog, "update_view_downloading"));
        assertEquals(25, ((ProgressBar) view(dialog, "pb_update_download")).getProgress());
        assertEquals("更新中 - 25 %", ((TextView) view(dialog, "tv_update_progress")).getText().toString());
        // Paused keeps the downloading view and replaces the percentage with the pause text.
        report(id, DownloadManager.STATUS_PAUSED, 512, 2048);
        assertEquals("更新已暂停，请在 [下载管理] 中继续", ((TextView) view(dialog, "tv_update_progress")).getText().toString());
        report(id, DownloadManager.STATUS_SUCCESSFUL, 2048, 2048);
        assertFalse(shows(dialog, "update_view_downloading"));
        assertTrue(shows(dialog, "update_view_download_finish"));

        // The package is written and the download manager says so: the installer is asked.
        File apk = new File(shadowOf(downloads().getRequest(id)).getDestination().getPath());
        // The destination directory may not exist under Robolectric, so it is created before the
        // 2048 bytes are written, giving the installer a file to open.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[2048]);
        // Another download's end installs nothing; this one's installs once.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling lets the broadcast receiver run before the started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast for id 0 does not match the stored id, so no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());
        // The matching broadcast starts the installer exactly once.
        assertNull(shadowOf(game).getNextStartedActivity());
        // 立即安装 asks again; so does a prompt reopened for the same version.
        view(dialog, "btn_update_finish").performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());
        // A new prompt for the same version, after idling, goes straight to the finish view, and
        // its button installs without a new download (the count stays 2).
        UpdateDialog again = new UpdateDialog(game, config(1, APK));
        again.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(again, "update_view_download_finish"));
        view(again, "btn_update_finish").performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void aFailedDownloadCanBeRetriedAndARunningOneIsNotStartedTwice() {
        UnityPlayerActivity game = startGame();
        shadowOf(app).grantPermissions(STORAGE);
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(Constant.BASE_URL + "/other")));
        UpdateDialog dialog = new UpdateDialog(game, config(1, APK));
        dialog.show();
        tapAndConfirmMobileData(dialog);
        // A failed status makes the SDK remove that request, leaving only the one enqueued first.
        report(ApplicationPrefUtils.getLong(game, "sdk_key_downloadId", 0), DownloadManager.STATUS_FAILED, 0, 2048);
        assertEquals("the failed one is removed", 1, downloads().getRequestCount());
        tapAndConfirmMobileData(dialog);
        // A second tap enqueues the update again, because the failed one is gone.
        assertEquals(2, downloads().getRequestCount());

        // The game comes back while that download runs: its prompt does not start it again.
        report(ApplicationPrefUtils.getLong(game, "sdk_key_downloadId", 0), DownloadManager.STATUS_RUNNING, 0, 2048);
        // The row is now RUNNING; tapping this prompt's button only toasts the wait message and
        // enqueues nothing.
        UpdateDialog reopened = new UpdateDialog(game, config(1, APK));
        reopened.show();
        shadowOf(Looper.getMainLooper()).idle();
        tapAndConfirmMobileData(reopened);
        assertEquals("下载更新中，请耐心等待哦~", lastToast());
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void promptOnlyTypesMissingUrlMissingPermissionAndWifi() {
        UnityPlayerActivity game = startGame();
        // Other types: the prompt only, the button downloads nothing.
        UpdateDialog outside = new UpdateDialog(game, config(2, APK));
        outside.show();
        assertTrue(shows(outside, "update_view_init"));
        view(outside, "btn_ok").performClick();
        // No confirmation opened and nothing enqueued: the type-2 button neither asks nor
        // downloads.
        assertEquals(outside, latestDialog());
        assertEquals(0, downloads().getRequestCount());

        // No URL: no button, and the guard's toast.
        UpdateDialog noUrl = new UpdateDialog(game, config(1, ""));
        // With an empty URL the update button is hidden, and the install button falls into the URL
        // guard and toasts.
        noUrl.show();
        assertFalse(shows(noUrl, "btn_ok"));
        view(noUrl, "btn_update_finish").performClick();
        assertEquals("下载链接配置异常", lastToast());

        // Without storage permission it is asked for, and nothing is downloaded.
        shadowOf(app).denyPermissions(STORAGE);
        UpdateDialog update = new UpdateDialog(game, config(1, APK));
        update.show();
        // Even after confirming mobile data, a missing storage permission leads to a permission
        // request instead of a download.
        tapAndConfirmMobileData(update);
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions).contains(STORAGE));
        assertEquals(0, downloads().getRequestCount());

        // Granted, on Wi-Fi: the download starts without asking.
        shadowOf(app).grantPermissions(STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi as the active network, the tap below enqueues directly with no confirmation
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        view(update, "btn_ok").performClick();
        assertEquals(1, downloads().getRequestCount());
        // The init view stays up, because no progress has been reported for the new row.
        assertTrue(shows(update, "update_view_init"));
    }
}
