/*
 * Singleton that relays push events to Dart over a single event sink and answers two method calls.
 * Token, notification, message and notification-click payloads arrive through the send methods.
 * With a listener attached, each payload is packed into a map tagged by a "method" key and posted
 * to the main thread; without one, it is stored in a pending field. onListen flushes the stored
 * items in a fixed order once a sink arrives, and onCancel drops the sink so later items are
 * stored again. requestToken needs setContext to have been called first, since it reads package
 * meta-data through that context.
 */
package oppo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OppoPush implements EventChannel.StreamHandler, MethodCallHandler {

    /**
     * Created lazily by getInstance and held in a static field, so the context and pending items
     * outlive any single listener.
     */
    private static OppoPush instance = null;
    private Context context = null;

    /**
     * Non-null only between onListen and onCancel; every send method branches on it.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Holds only the most recent token; a newer one replaces one not yet sent.
     */
    private String pendingToken;
    /**
     * This list and pendingMessages are emptied whenever an add takes them past ten items, so the
     * eleventh queued item discards all eleven.
     */
    private ArrayList<e.g.b.a.c.b> pendingNotifications = new ArrayList<>();
    /**
     * Holds notification-click extras maps in arrival order until a listener attaches.
     */
    private ArrayList<Map<String,Object>> pendingActionMessages = new ArrayList<>();
    private ArrayList<e.g.b.a.c.b> pendingMessages = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private OppoPush() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    static OppoPush getInstance() {
        if (instance == null) {
            instance = new OppoPush();
        }
        return instance;
    }
    private boolean hasOppo(){
        return isOppoDevice(context);
    }

    @Override
    public void onCancel(Object arguments) {
        Log.e("sampleapp","onCancel   oppo");
        // Closes the Dart stream before dropping the sink; runnables already posted then see null
        // and send nothing.
        eventSink.endOfStream();
        eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        Log.e("sampleapp","onListen   oppo");
        // A second listen ends the earlier sink first, so only one sink receives events.
        if (eventSink != null) {
            eventSink.endOfStream();
            eventSink = null;
        }
        // The sink is set before flushing, so the send calls below take the posting branch instead
        // of adding items back to the lists being drained.
        eventSink = sink;

        // Items go out as token, then notifications, then messages, then click payloads; each is
        // posted to the main looper, so Dart receives them in that order.
        if (pendingToken != null) {
            sendNewToken(pendingToken);
            pendingToken = null;
        }

        if (pendingNotifications.size() > 0) {

            // Iterates over an array copy, and the list is cleared only after the loop ends.
            for (e.g.b.a.c.b msg : pendingNotifications.toArray(new e.g.b.a.c.b[0])) {
                sendNotification(msg);
            }

            pendingNotifications.clear();
        }
//走透传
        if (pendingMessages.size() > 0) {
            for (e.g.b.a.c.b msg: pendingMessages.toArray(new e.g.b.a.c.b[0])) {
                try {
                    sendMessage(msg);
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }

            pendingMessages.clear();
        }

//走通知透传
        if (pendingActionMessages.size() > 0) {
            for (int i = 0, size = pendingActionMessages.size(); i < size; i++) {
                sendActionNotificationMessages(pendingActionMessages.get(i));
            }
            pendingActionMessages.clear();
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method){
            case "requestToken":
                requestToken(result);
                break;
            case "hasOppo":
                result.success(hasOppo());
                break;
            default:
                result.notImplemented();
        }
    }

    void sendNewToken(String token) {
        if (eventSink != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onNewToken");
            data.put("token", token);

            // EventSink calls must run on the main thread. The sink field is read when the
            // runnable runs, not when it is posted, and a cancelled stream gets nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });
        }else{
            pendingToken = token;
        }
    }

    void setContext(Context context){
        this.context = context;
    }

    void sendNotification(final e.g.b.a.c.b remoteMessage) {
        Log.e("sampleapp","sendNotification   oppo");
        if (eventSink != null) {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("method", "onNotificationReceived");
            final HashMap<String, Object> rawData = new HashMap<>();
            data.put("RemoteMessage", rawData);
            // The event sent is {"method": "onNotificationReceived", "RemoteMessage": {message_id,
            // content, title}}, filled from d(), c() and f() of the message.
            rawData.put("message_id", remoteMessage.d());
            rawData.put("content", remoteMessage.c());
            rawData.put("title", remoteMessage.f());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });
        }else{
            pendingNotifications.add(remoteMessage);

            if (pendingNotifications.size() > 10) {
                pendingNotifications.clear();
            }
        }
    }

    void sendActionNotificationMessages(Map<String,Object> data){
        Log.e("sampleapp","sendActionNotificationMessages   oppo");
        if(eventSink != null){
            Log.e("sampleapp","sendActionNotificationMessages   oppo eventSink != null");
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("method", "onActionNotificationMessages");
            // The caller's map is placed under "RemoteMessage" without a copy, so changes the
            // caller makes before the runnable runs show up in what is sent.
            dataMap.put("RemoteMessage",data);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(dataMap);
                    }
                }
            });
        }
        else {
            Log.e("sampleapp","sendActionNotificationMessages   oppo eventSink add");
            // Click payloads wait here until onListen flushes them.
            pendingActionMessages.add(data);
        }
    }

    void sendMessage(final e.g.b.a.c.b remoteMessage) throws UnsupportedEncodingException{
        Log.e("sampleapp","sendMessage   oppo");
        if (eventSink != null) {
            final HashMap<String, Object> data = new HashMap<>();

            data.put("method", "onMessageReceived");
            final Map<String, Object> rawData = new HashMap<>();
            // For a message, only the id from d() is forwarded; no other field is sent.
            rawData.put("message_id", remoteMessage.d());
            data.put("RemoteMessage",rawData);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                }
            });
        }
        else {
            pendingMessages.add(remoteMessage);

            if (pendingMessages.size() > 10) {
                pendingMessages.clear();
            }
        }
    }

    public boolean isOppoDevice(Context context){

        String mDeviceBrand = getBrand();
        Log.e("sampleapp","mDeviceBrand" +mDeviceBrand);
        try {
            Log.e("sampleapp","mDeviceBrand" +mDeviceBrand);
            // Upper-casing both values makes the substring test case-insensitive, so any-case
            // spelling in brand or manufacturer matches; a null value throws inside the try and
            // yields false.
            if(mDeviceBrand.toUpperCase().indexOf("OPPO") != -1
                    || android.os.Build.MANUFACTURER.toUpperCase().indexOf("OPPO") != -1){
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private String getBrand(){
        return android.os.Build.BRAND;
    }

    /**
     * result is answered from the registration callback. If the application info lookup fails,
     * or either meta-data value is absent, it is answered with an error.
     */
    private void requestToken(final Result result){
        Log.e("oppo requestToken", "onAttachedToEngine");
        ApplicationInfo appInfo = null;
        try {
            // A NameNotFoundException is printed and leaves appInfo null, which leads to the error
            // reply below.
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // metaData is null when the application declares no meta-data, so both nulls get the same
        // error.
        if (appInfo == null || appInfo.metaData == null) {
            result.error("requestToken", "OPPO_KEY and OPPO_SEC meta-data needed", null);
            return;
        }

        String appSecret = appInfo.metaData.getString("OPPO_SEC"); //在清单文件配置的推送密钥
        String appKey = appInfo.metaData.getString("OPPO_KEY"); //在清单文件配置的推送应用键
        if(appSecret != null && appKey != null) {
            // A fixed prefix is stripped from both values when present, so the manifest may store
            // them with or without it.
            appSecret = appSecret.replace("com.dralenex.oppo_push:", "");//OPPO_SEC APP密钥
            appKey = appKey.replace("com.dralenex.oppo_push:", "");//OPPO_KEY APP键
            // The calls on e.g.b.a.a run in this order: a(context, true), then a with the key,
            // secret and callback, then the no-argument a().
            e.g.b.a.a.a(context, true);
            e.g.b.a.a.a(context, appKey, appSecret, new e.g.b.a.b.a() {
                @Override
                public void b(int responseCode, String registerID) {
                    Log.e("oppo token onRegister", registerID);
                    // Only this override answers result, with the registration id; responseCode is
                    // ignored and the other four overrides never reply.
                    result.success(registerID);
                }
                @Override
                public void a(int i) {

                }
                @Override
                public void a(int i, String s) {

                }
                @Override
                public void a(int i, int i1) {

                }
                @Override
                public void b(int i, int i1) {

                }
            });
            e.g.b.a.a.a();
        } else {
            result.error("requestToken", "OPPO_KEY and OPPO_SEC meta-data needed", null);
        }
    }
}
