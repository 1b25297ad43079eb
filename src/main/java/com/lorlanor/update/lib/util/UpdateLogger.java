/*
 * A lazily created singleton with no state; every message goes to Log.i under TAG at info level.
 */
package com.lorlanor.update.lib.util;

import android.util.Log;

/**
 * The update library's log, written to the Android log under the tag "Updater".
 */
public class UpdateLogger {
    private static final String TAG = "Updater";
    private static UpdateLogger instance;

    private UpdateLogger() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized UpdateLogger getInstance() {
        if (instance == null) {
            instance = new UpdateLogger();
        }
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
