/*
 * Singleton that connects vivo push events to Flutter by serving as both the method-call handler
 * and the event-stream handler. The method side answers "hasVivo" and "requestToken". Tokens,
 * notifications, messages and notification-click actions become maps tagged with a "method" key,
 * and are posted to the main looper for delivery through the event sink. While no Dart listener is
 * attached, these events are buffered, and onListen flushes them. setContext must run before
 * requestToken, because initPush reads the stored context.
 */
package com.lorbevex.vivo_push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VivoPushHandler implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {

    /**
     * Set by setContext at plugin attach; initPush passes it to PushClient, so requestToken needs
     * it set first.
     */
    private Context context = null;
    private EventChannel.EventSink eventSink;
    /**
     * Buffers filled only while eventSink is null. Notifications and messages are cleared once
     * they exceed ten entries, actions grow without limit, and only the latest token is kept.
     */
    private ArrayList<UPSNotificationMessage> pendingNotifications = new ArrayList<>();
    private ArrayList<Map<String, Object>> pendingActions = new ArrayList<>();
    private String pendingToken;
    private ArrayList<UPSNotificationMessage> pendingMessages = new ArrayList<>();
    /**
     * Every delivery is posted here because a Flutter EventSink must be called on the platform
     * (main) thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getInstance, so the plugin, and any other caller, share one set of buffers
     * and one sink.
     */
    private static VivoPushHandler instance;

    private VivoPushHandler() {
    }

    static VivoPushHandler getInstance() {
        if (instance == null) {
            instance = new VivoPushHandler();
        }

        return instance;
    }

    private boolean isVivoDevice(){
        return isVivo(context);
    }

    @Override
    public void onCancel(Object arguments) {
        // Dropping the sink makes later send calls buffer instead of post.
        eventSink.endOfStream();
        eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // A new listener replaces the old one, and the previous stream is ended first.
        if (this.eventSink != null) {
            this.eventSink.endOfStream();
            this.eventSink = null;
        }
        this.eventSink = eventSink;

        // Flush order is token, then notifications, messages and actions. The sink is now set, so
        // each send posts instead of re-buffering.
        if (pendingToken != null) {
            sendNewToken(pendingToken);
            pendingToken = null;
        }
        if (pendingNotifications.size() > 0) {
            // Iterates a snapshot array, then empties the buffer in one step.
            for (UPSNotificationMessage message : pendingNotifications.toArray(new UPSNotificationMessage[0])) {
                sendNotification(message);
            }
            pendingNotifications.clear();
        }
        if (pendingMessages.size() > 0) {
            for (UPSNotificationMessage message : pendingMessages.toArray(new UPSNotificationMessage[0])) {
                // sendMessage declares UnsupportedEncodingException; a failure is printed and the
                // loop goes on with the next message.
                try {
                    sendMessage(message);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            pendingMessages.clear();
        }
        if (pendingActions.size() > 0) {
            // Size is read once; sending with a live sink does not add to pendingActions.
            int count = pendingActions.size();
            for (int i = 0; i < count; i++) {
                sendActionNotification(pendingActions.get(i));
            }
            pendingActions.clear();
        }
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "hasVivo":
                result.success(isVivoDevice());
                break;
            case "requestToken":
                initPush(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    void sendNewToken(String newToken) {
        // Without a listener, only this token is kept, overwriting any earlier pending one.
        if (eventSink != null) {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onNewToken");
            data.put("token", newToken);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the main thread because onCancel may have cleared the sink
                    // between post and run.
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });

        } else {
            pendingToken = newToken;
        }
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sends {"method": "onNotificationReceived", "RemoteMessage": {message_id, content, title}},
     * built from the vivo message.
     */
    void sendNotification(UPSNotificationMessage message) {
        if (eventSink != null) {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onNotificationReceived");

            final HashMap<String, Object> remoteMessage = new HashMap<>();
            data.put("RemoteMessage", remoteMessage);
            remoteMessage.put("message_id", message.getMsgId());
            remoteMessage.put("content", message.getContent());
            remoteMessage.put("title", message.getTitle());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });


        } else {
            pendingNotifications.add(message);
            // Cap by reset: the 11th buffered notification empties the whole list, so after 11
            // adds nothing is pending.
            if (pendingNotifications.size() > 10) {
                pendingNotifications.clear();
            }
        }
    }
    /**
     * Action map from the launch intent's extras, forwarded unchanged under "RemoteMessage".
     */
    void sendActionNotification(final Map<String, Object> action){
        if (eventSink != null) {
            Log.e("lorbevex", "sendActionNotificationMessages   vivo eventSink != null");

            final HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onActionNotificationMessages");
            data.put("RemoteMessage", action);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });

        }else{
            Log.e("lorbevex", "sendActionNotificationMessages   vivo eventSink add");

            pendingActions.add(action);
        }
    }
    /**
     * Only the message id is forwarded here; content and title are not included.
     */
    void sendMessage(UPSNotificationMessage message) throws UnsupportedEncodingException {
        if (eventSink != null) {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onMessageReceived");

            final HashMap<String, Object> remoteMessage = new HashMap<>();
            data.put("RemoteMessage", remoteMessage);
            remoteMessage.put("message_id", message.getMsgId());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });
        } else {
            pendingMessages.add(message);
            // Same reset rule as notifications: more than ten pending messages clears them all.
            if (pendingMessages.size() > 10) {
                pendingMessages.clear();
            }
        }
    }
    private String getBrand() {
        return Build.BRAND;
    }

    /**
     * True when Build.BRAND or Build.MANUFACTURER contains "VIVO" ignoring case, e.g. brand "vivo"
     * gives "VIVO", which is found. The context argument is not read, and any exception yields
     * false.
     */
    public boolean isVivo(Context context) {
        String brand = getBrand();
        try {
            if (brand.toUpperCase().indexOf("VIVO") == -1 && Build.MANUFACTURER.toUpperCase().indexOf("VIVO") == -1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    private void initPush(MethodChannel.Result result) {
        Log.i("vivo", "onAttachedToEngine");

        // initialize runs before turnOnPush on the same PushClient instance.
        PushClient.getInstance(context).initialize();
        Log.i("vivo", "regid" + PushClient.getInstance(context).getRegId());
        // The listener only logs the status code; it does not complete the Flutter result.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int pushStatus) {
                Log.i("vivo", "pushstatus:" + pushStatus);
            }
        });
        // Answers right away with whatever getRegId returns at this moment, without waiting for
        // onStateChanged.
        result.success(PushClient.getInstance(context).getRegId());

    }
}
