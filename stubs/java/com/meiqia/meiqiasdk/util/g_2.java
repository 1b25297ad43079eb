/*
 * Stand-in for the customer-service chat SDK's entry point (the SDK and its chat service can't be
 * had): it initialises with an app key, starts the chat service and holds the chat screen's look.
 */
package com.meiqia.meiqiasdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meiqia.core.callback.IdCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class g_2 {
    /** The SDK's chat service; the stand-in only starts and stops it by name. */
    public static final String CHAT_SERVICE = "com.meiqia.core.ChatService";
    public static final int ERROR_NO_APP_KEY = 400;

    private static g_2 instance;
    private final a ui = new a();

    public static synchronized g_2 a(Context context) {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    /** Initialises with appKey; callback gets the client id derived from it, or a failure for no key. */
    public static void a(Context context, String appKey, IdCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(ERROR_NO_APP_KEY, "no app key");
            return;
        }
        context.startService(new Intent().setComponent(new ComponentName(context, CHAT_SERVICE)));
        callback.onSuccess(UUID.nameUUIDFromBytes(appKey.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public a e() {
        return ui;
    }

    /** The chat screen's look: title i; colours c (title bar), d (background), f (title text). */
    public static class a {
        public static int c;
        public static int d;
        public static int f;
        public String i;
    }
}
