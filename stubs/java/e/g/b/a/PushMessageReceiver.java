/*
 * Stand-in for the OPPO push SDK's receiving base: the app extends it, declares it in its manifest
 * for a.ACTION_RECEIVE, and gets the push service's callbacks. A message's extras: message_id,
 * title, content, and pass_through 1 for a pass-through message.
 */
package e.g.b.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import e.g.b.a.c.b;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String regId = extras.getString(a.EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
            return;
        }
        Object id = extras.get("message_id");
        b message = new b(id == null ? null : String.valueOf(id), extras.getString("title"), extras.getString("content"));
        Object passThrough = extras.get("pass_through");
        if (passThrough instanceof Number && ((Number) passThrough).intValue() == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageArrived(Context context, b message);

    public abstract void onReceivePassThroughMessage(Context context, b message);
}
