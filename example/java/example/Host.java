/*
 * Every plug-in receives the same Application, FlutterEngine and binding, so they all register on
 * one engine's DartExecutor. call, listen, broadcast and newIntent each idle the main looper once
 * the work is handed over, so whatever a plug-in posted there has run before the caller looks at
 * the Reply, the events or the logs. The activity is built by the first attachActivity and then
 * shared, so attachActivity has to run before newIntent or recreateActivity.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The Flutter engine's part, under Robolectric: attaches plug-ins to a stand-in engine and an
 * activity, and plays Dart's part on their channels. The example and the tests both use it.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final FlutterEngine engine = new FlutterEngine();
    /**
     * The plug-ins receive this one binding instance, so every channel they register lives on the
     * same engine.
     */
    public final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, engine);
    /**
     * Stays null until the first attachActivity; newIntent and recreateActivity use it and the
     * binding without a check.
     */
    private Activity activity;
    private ActivityPluginBinding activityBinding;

    public Host() {
        // Every Flutter app's manifest carries this meta-data.
        meta("flutterEmbedding", "2");
    }

    /** Sets the host app's meta-data, as its manifest would. */
    public void meta(String key, String value) {
        // Writes into the shadow package manager's live record of this app, so code that reads the
        // application's meta-data afterwards finds the key. The Bundle is created on first use,
        // and a repeated key replaces the earlier value.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    public void attach(FlutterPlugin plugin) {
        // Does not idle; attachAll idles once after all plug-ins are attached.
        plugin.onAttachedToEngine(binding);
    }

    /** Attaches plugin to the activity, started with launchIntent (a plain one when null). */
    public void attachActivity(ActivityAware plugin, Intent launchIntent) {
        // Only the first call builds the activity, taking it through setup; later plug-ins join
        // the same binding and their launchIntent is ignored.
        if (activityBinding == null) {
            activity = Robolectric.buildActivity(Activity.class, launchIntent).setup().get();
            activityBinding = new ActivityPluginBinding(activity);
        }
        plugin.onAttachedToActivity(activityBinding);
    }

    /** A configuration change such as a rotation: plugin moves to a recreated activity. */
    public void recreateActivity(ActivityAware plugin) {
        // Steps run in this order: detach for the configuration change, build a new activity from
        // the old activity's intent, then reattach with a fresh binding. Only plugin moves; other
        // plug-ins stay on the old binding.
        plugin.onDetachedFromActivityForConfigChanges();
        activity = Robolectric.buildActivity(Activity.class, activity.getIntent()).setup().get();
        activityBinding = new ActivityPluginBinding(activity);
        plugin.onReattachedToActivityForConfigChanges(activityBinding);
    }

    public Activity activity() {
        return activity;
    }

    /** Hands intent to the activity as a new intent, as Flutter's activity does. */
    public void newIntent(Intent intent) {
        // Throws NullPointerException unless attachActivity has run, since the binding is created
        // there.
        activityBinding.onNewIntent(intent);
        idle();
    }

    /** Delivers a call as Dart would, then runs what the plug-in posted to the main thread. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply records however the plug-in answers. An answer the plug-in posts to the main
        // thread arrives during the idle below, before the Reply is returned.
        engine.getDartExecutor().invokeMethod(channel, new MethodCall(method, arguments), reply);
        idle();
        return reply;
    }

    /** Listens to the stream on channel; the events arrive in the list returned, null if no stream. */
    public List<Object> listen(String channel) {
        final List<Object> events = new ArrayList<>();
        // listen answers whether a stream handler exists on the channel. Successes and errors go
        // into the same list in arrival order, errors as 'error CODE: MESSAGE', and the end of the
        // stream adds nothing.
        boolean listening = engine.getDartExecutor().listen(channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
                events.add("error " + code + ": " + message);
            }

            @Override
            public void endOfStream() {
            }
        });
        idle();
        return listening ? events : null;
    }

    /** Sends intent through the context, as the system and the push services reach receivers. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Runs the tasks that are queued on the main looper and due now.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push event as "method token", or "method {key=value, ...}" of its message (only keys, if given). */
    @SuppressWarnings("unchecked")
    public static String describe(Object event, String... keys) {
        // A map without RemoteMessage gives 'onToken abc' for {method=onToken, token=abc}. With
        // RemoteMessage {b=2, a=1} and key a, it gives 'METHOD {a=1}'. The TreeMap sorts the keys
        // so the text stays the same whatever map the plug-in built.
        Map<String, Object> map = (Map<String, Object>) event;
        Map<String, Object> message = (Map<String, Object>) map.get("RemoteMessage");
        if (message == null) {
            return map.get("method") + " " + map.get("token");
        }
        TreeMap<String, Object> shown = new TreeMap<>(message);
        if (keys.length > 0) {
            // Removing keys through keySet drops their entries from shown, but leaves the message
            // itself untouched.
            shown.keySet().retainAll(Arrays.asList(keys));
        }
        return map.get("method") + " " + shown;
    }

    /** What a method call was answered with. */
    public static class Reply implements MethodChannel.Result {
        /**
         * Stays 'no reply' if the plug-in never answers the call.
         */
        public String kind = "no reply";
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            kind = "error";
            value = code + ": " + message;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            // A success always shows its value, even null as 'success null'; other kinds show a
            // value only when one was set, so error E with message m shows 'error E: m'.
            return value == null && !kind.equals("success") ? kind : kind + " " + value;
        }
    }
}
