/*
 * Loads the vsprintlog native library when the class is initialised; the three static native
 * methods take and return only plain strings and ints.
 */
package com.dralenex.vsprintlogplugin;

/**
 * JNI bridge to the native log library. It touches no android.* class, so one class loader can hold
 * it for the whole process.
 */
public class LogPluginJNI {

    static {
        // Runs once per class loader; if the library is missing, the first use of the class throws
        // UnsatisfiedLinkError.
        System.loadLibrary("vsprintlog");
    }

    /** enable 1 opens (or appends to) the log file at path, 0 closes it; 1 on success, 0 on failure. */
    public static native int EnablePrintLog(String path, int enable);

    /** Appends one line with level and text while logging is on: 1, else 0. */
    public static native int PrintLog(String text, int level);

    /** The text in the library's reversible encoding. */
    public static native String LogTextEnc(String text);
}
