/*
 * Each callback passes its argument to OppoPush.getInstance() and ignores the context; the
 * receiver keeps no state of its own.
 */
package oppo.push;

import android.content.Context;

import e.g.b.a.PushMessageReceiver;
import e.g.b.a.c.b;

import java.io.UnsupportedEncodingException;

/**
 * Hands the push service's registration id, notifications and pass-through messages to the shared
 * OppoPush, which sends them to Dart or holds them until Dart listens.
 */
public class OppoPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        OppoPush.getInstance().sendNewToken(regId);
    }

    @Override
    public void onNotificationMessageArrived(Context context, b message) {
        OppoPush.getInstance().sendNotification(message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, b message) {
        // An UnsupportedEncodingException from sendMessage is printed and the message is dropped,
        // so the callback itself never throws it.
        try {
            OppoPush.getInstance().sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
