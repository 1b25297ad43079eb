/*
 * Stand-in for the vivo push SDK's receiver base: the app extends it, declares it in its manifest for
 * PushClient.ACTION_RECEIVE, and gets the push service's callbacks. A message's extras: message_id
 * (a number), title, content, and pass_through 1 for a pass-through message.
 */
package com.vivo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String regId = extras.getString(PushClient.EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
            return;
        }
        Object id = extras.get("message_id");
        UPSNotificationMessage message = new UPSNotificationMessage(id instanceof Number ? ((Number) id).longValue() : 0,
                extras.getString("title"), extras.getString("content"));
        Object passThrough = extras.get("pass_through");
        if (passThrough instanceof Number && ((Number) passThrough).intValue() == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageArrived(Context context, UPSNotificationMessage message);

    public abstract void onReceivePassThroughMessage(Context context, UPSNotificationMessage message);
}
