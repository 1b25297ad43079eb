/*
 * Each callback passes its argument to VivoPushHandler.getInstance() and ignores the context; the
 * receiver keeps no state of its own.
 */
package com.lorbevex.vivo_push;

import android.content.Context;

import com.vivo.push.PushMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;

import java.io.UnsupportedEncodingException;

/**
 * Hands the push service's registration id, notifications and messages to the shared
 * VivoPushHandler, which sends them to Dart or holds them until Dart listens.
 */
public class VivoPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        VivoPushHandler.getInstance().sendNewToken(regId);
    }

    @Override
    public void onNotificationMessageArrived(Context context, UPSNotificationMessage message) {
        VivoPushHandler.getInstance().sendNotification(message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, UPSNotificationMessage message) {
        // An UnsupportedEncodingException from sendMessage is printed and the message is dropped,
        // so the callback itself never throws it.
        try {
            VivoPushHandler.getInstance().sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
