/*
 * Checks the update library's download-complete receiver with real broadcasts sent through
 * example.Host and Robolectric's DownloadManager shadow. A download counts as the app's update
 * only when its id matches download_id in the update_lib preferences. For a matching valid APK the
 * receiver starts the package installer. For a matching invalid file it removes the download, and
 * for any other id it only logs. A notification-click broadcast opens the system downloads screen.
 */
package com.lorlanor.update.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private final DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);

    /** A finished download of file, stored as the app's own update download. */
    private long finishedDownload(File file) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://example.org/app.apk"))
                .setDestinationUri(Uri.fromFile(file));
        long id = downloads.enqueue(request);
        // Setting the status on the shadow makes a query for this id report STATUS_SUCCESSFUL, as
        // a finished download would.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // commit writes the preference synchronously, so the id is stored before the completion
        // broadcast is sent.
        host.app.getSharedPreferences("update_lib", Context.MODE_PRIVATE).edit().putLong("download_id", id).commit();
        return id;
    }

    /**
     * Sends the broadcast the system sends when a download ends, with the download's id as its
     * extra.
     */
    private void complete(long id) {
        host.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(host.app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void validApkGoesToTheInstaller() throws Exception {
        File apk = folder.newFile("update.apk");
        // The build's own aapt-packaged APK.
        Files.copy(new File("target/plugins-resources.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        complete(finishedDownload(apk));
        Intent install = shadowOf(host.app).getNextStartedActivity();
        // The installer intent must view the file's URI with the APK mime type, run in a new task,
        // and grant read permission on the URI.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void invalidApkIsRemoved() throws Exception {
        File junk = folder.newFile("update.apk");
        // Three bytes are not an APK, so no activity starts, and the download is removed, leaving
        // the shadow with no requests.
        Files.write(junk.toPath(), new byte[] {1, 2, 3});
        complete(finishedDownload(junk));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void otherDownloadIsOnlyLogged() throws Exception {
        long id = finishedDownload(folder.newFile("other.apk"));
        // id + 1 is not the saved id, so nothing starts, the request stays (count 1), and the
        // first Updater log line mentions ApkId!=localId.
        complete(id + 1);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(ShadowLog.getLogsForTag("Updater").get(0).msg.contains("ApkId!=localId"));
    }

    @Test
    public void notificationClickOpensTheDownloads() {
        host.broadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(host.app.getPackageName()));
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, opened.getAction());
        // The activity is started from a receiver context rather than an activity, and Android
        // needs FLAG_ACTIVITY_NEW_TASK in that case.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }
}
