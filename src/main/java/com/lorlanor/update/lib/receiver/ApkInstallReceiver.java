/*
 * Handles system DownloadManager broadcasts. For a completed download whose id matches the locally
 * stored download id, it resolves the file URI and installs the APK if it validates; otherwise it
 * removes the download. A notification click opens the system downloads screen.
 */
package com.lorlanor.update.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorlanor.update.lib.download.ApkDownloadManager;
import com.lorlanor.update.lib.util.ApkUtils;
import com.lorlanor.update.lib.util.UpdateLogger;

/**
 * 用于下载完apk进行安装
 *
 */

public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Defaults to -1 when the extra is missing, and is then compared with the locally
            // stored id.
            long downloadApkId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of unrelated downloads are only logged.
            if (downloadApkId == ApkUtils.getLocalDownloadId(context)) {
                Uri uri = ApkDownloadManager.getInstance().getDownloadUri(context, downloadApkId);
                UpdateLogger.getInstance().log("Updater\uff1aReceiver download complete downloadApkId=" + downloadApkId + ", uri=" + uri);
                // A null URI ends handling with no install and no removal.
                if (uri != null) {
                    if (ApkUtils.isValidApk(context, uri)) {
                        UpdateLogger.getInstance().log("Updater\uff1aReceiver download complete start install UI with local apk");
                        ApkUtils.installApk(context, uri);
                    } else {
                        UpdateLogger.getInstance().log("Updater\uff1aReceiver download complete ****************remove download file id*********************" + " downloadApkId=" + downloadApkId);
                        // DownloadManager.remove also deletes the downloaded file, so an invalid
                        // APK is not kept.
                        ApkDownloadManager.getInstance().getDownloadManager(context).remove(downloadApkId);
                    }
                }
            }else{
                UpdateLogger.getInstance().log("Updater\uff1aReceiver download complete. ******************ApkId!=localId****************");
            }
        } else if (android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            //查看下载
            Intent it = new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
