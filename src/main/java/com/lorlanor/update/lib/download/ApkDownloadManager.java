/*
 * A lazily created singleton with no state of its own. getDownloadUri queries DownloadManager for
 * one id and turns the row's local URI into a Uri only once that download has finished
 * successfully.
 */
package com.lorlanor.update.lib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The library's access to the system's DownloadManager, which downloads the update APK.
 */
public class ApkDownloadManager {
    private static ApkDownloadManager instance;

    private ApkDownloadManager() {
    }

    /**
     * synchronized, so two threads racing on first use still share one instance.
     */
    public static synchronized ApkDownloadManager getInstance() {
        if (instance == null) {
            instance = new ApkDownloadManager();
        }
        return instance;
    }

    public DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The Uri of the file that download id wrote, or null while it has not finished successfully
     * (or when DownloadManager does not know it).
     */
    public Uri getDownloadUri(Context context, long id) {
        // try-with-resources closes the cursor on every path; a null cursor is allowed there and
        // is simply not closed.
        try (Cursor cursor = getDownloadManager(context).query(new DownloadManager.Query().setFilterById(id))) {
            // A pending, running, paused or failed download gives null, and so does an id with no
            // row; a missing status column makes getColumnIndexOrThrow throw.
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // A successful row whose local URI is null also gives null rather than an empty
                // Uri.
                return localUri == null ? null : Uri.parse(localUri);
            }
        }
        return null;
    }
}
