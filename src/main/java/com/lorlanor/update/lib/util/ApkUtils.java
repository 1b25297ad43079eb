/*
 * Static helpers around the update APK: reading its download id from the library's own
 * preferences, checking that the downloaded file parses as a package, and starting the installer.
 * Nothing here writes the id; it is only read.
 */
package com.lorlanor.update.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The update download's id as the library keeps it, and the checks and install of its APK.
 */
public class ApkUtils {
    /** The library keeps the DownloadManager id of the app's own update download here. */
    private static final String PREFS_NAME = "update_lib";
    private static final String KEY_DOWNLOAD_ID = "download_id";

    /** The id of the app's own update download, -1 when there is none. */
    public static long getLocalDownloadId(Context context) {
        // -1 comes back when the key has never been stored; MODE_PRIVATE keeps the preferences
        // file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1L);
    }

    /** Whether the file at uri is an APK that the package manager can parse. */
    public static boolean isValidApk(Context context, Uri uri) {
        // The Uri's path is used as a file-system path; for a Uri whose path names no real file,
        // the archive lookup finds nothing and the answer is false.
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Hands the APK at uri to the system installer, in a new task, allowed to read the file. */
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; the read grant lets
        // the installer open a content Uri that only this app could read.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
