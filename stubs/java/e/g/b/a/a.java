/*
 * Stand-in for the OPPO push SDK's entry point and its push service (neither can be had).
 * Registering derives a registration id from key and secret, answers it through the callback and
 * reports it to the app's PushMessageReceiver by a broadcast; an empty key or secret answers
 * ERROR_INVALID_APP with no id.
 */
package e.g.b.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a {
    /** How the push service reaches the app's receiver: a registration id or a message. */
    public static final String ACTION_RECEIVE = "e.g.b.a.RECEIVE_MESSAGE";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_INVALID_APP = -2;

    private static boolean initialized;

    /** Initialises the SDK; debug would turn on its logging. */
    public static void a(Context context, boolean debug) {
        initialized = true;
    }

    public static void a(Context context, String key, String secret, e.g.b.a.b.a callback) {
        if (!initialized) {
            callback.b(ERROR_NOT_INITIALIZED, null);
            return;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            callback.b(ERROR_INVALID_APP, null);
            return;
        }
        String seed = key + ":" + secret + ":" + context.getPackageName();
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        callback.b(SUCCESS, regId);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_REG_ID, regId));
    }

    /** Asks the user to allow notifications; the stand-in has no user to ask. */
    public static void a() {
    }
}
