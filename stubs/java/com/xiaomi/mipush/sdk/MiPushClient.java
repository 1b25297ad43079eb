/*
 * Stand-in for the Xiaomi push SDK's client and its push service (neither can be had). Registering
 * derives a registration id from the app id, key and package, keeps it, and reports it to the app's
 * PushMessageReceiver by a broadcast, as the push service does.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MiPushClient {
    /** How the push service reaches the app's receiver: a registration id or a message. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_REG_ID = "reg_id";
    private static final String PREFS = "mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        String seed = appId + ":" + appKey + ":" + context.getPackageName();
        // Derived as a name-based UUID of app id, key and package; the real SDK gets the id from
        // the Xiaomi push service.
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_REG_ID, regId).apply();
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_REG_ID, regId));
    }

    /** The registration id held now, null before the first registration. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_REG_ID, null);
    }
}
