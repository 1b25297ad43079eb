/*
 * Each of the three callbacks passes its argument unchanged to XiaomiPushChannel.getInstance() and
 * ignores the context; the receiver keeps no state of its own.
 */
package com.dralenex.xiaomi_push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Hands the push service's registration id, notifications and pass-through messages to the shared
 * XiaomiPushChannel, which sends them to Dart or holds them until Dart listens.
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        XiaomiPushChannel.getInstance().sendToken(regId);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        XiaomiPushChannel.getInstance().sendNotification(message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        XiaomiPushChannel.getInstance().sendMessage(message);
    }
}
