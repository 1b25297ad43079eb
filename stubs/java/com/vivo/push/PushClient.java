/*
 * Stand-in for the vivo push SDK's client and its push service (neither can be had). Turning push on
 * registers: a registration id derived from the app's package, kept for getRegId, reported to the
 * listener's state and to the app's PushMessageReceiver by a broadcast.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    /** How the push service reaches the app's receiver: a registration id or a message. */
    public static final String ACTION_RECEIVE = "com.vivo.push.RECEIVE";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NOT_INITIALIZED = 101;
    private static final String PREFS = "vivo_push";

    private static PushClient instance;
    private Context context;
    private boolean initialized;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        instance.context = context;
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(STATE_NOT_INITIALIZED);
            return;
        }
        // In this stub the registration id is derived locally from the package name and stored at
        // once. In the vivo SDK the id is issued by the vivo push service.
        String seed = "vivo:" + context.getPackageName();
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_REG_ID, regId).apply();
        listener.onStateChanged(STATE_SUCCESS);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_REG_ID, regId));
    }

    /** The registration id held now, null before push was first turned on. */
    public String getRegId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_REG_ID, null);
    }
}
