/*
 * Wires the shared OppoPush instance into the Flutter engine and into activity intents. On engine
 * attach, it gives that instance the application context and registers it as the stream handler
 * for "oppo_push/event" and the method handler for "oppo_push". On activity attach, it forwards
 * the launch intent's extras when they carry "key_message". It also registers a listener that does
 * the same for each new intent. Every forward goes through sendActionNotificationMessages, which
 * buffers the data until Dart listens.
 */
package oppo.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OppoPushPlugin implements FlutterPlugin, ActivityAware {
    /**
     * Kept so the same listener can be added again after a configuration change.
     */
    private PluginRegistry.NewIntentListener newIntentListener;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        EventChannel event = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "oppo_push/event");
        event.setStreamHandler(OppoPush.getInstance());
        // The context is set before the method channel is registered, so a requestToken call
        // arriving through that channel finds it already set.
        OppoPush.getInstance().setContext(flutterPluginBinding.getApplicationContext());

        new MethodChannel(flutterPluginBinding.getBinaryMessenger(),"oppo_push").setMethodCallHandler(OppoPush.getInstance());
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        Bundle bundle = activityPluginBinding.getActivity().getIntent().getExtras();
        Log.e("sampleapp","OppoPushPlugin onAttachedToActivity");
        // The launch path needs the key present and non-null; all extras, not just "key_message",
        // are then copied into the forwarded map.
        if(bundle != null && bundle.containsKey("key_message")){
            Object object = bundle.get("key_message");//取得消息
            Log.e("sampleapp","OppoPushPlugin onAttachedToActivity bundle != null"+ object);
            if(object != null){
                Set<String> keySet = bundle.keySet();
                Map<String,Object> data = new HashMap<>();
                for (String key : keySet) {
                    data.put(key,bundle.get(key));
                }
                OppoPush.getInstance().sendActionNotificationMessages(data);
            }
        }
        else {
            Log.e("sampleapp","OppoPushPlugin onAttachedToActivity bundle =====" + " null");
        }

        activityPluginBinding.addOnNewIntentListener(newIntentListener = new PluginRegistry.NewIntentListener() {
            @Override
            public boolean onNewIntent(Intent intent) {
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                    Log.e("sampleapp","OppoPushPlugin onNewIntent bundle !!== null");
                    // Bundle.get returns null for an absent key, so this single test covers both a
                    // missing key and a null value.
                    Object object = bundle.get("key_message");//取得消息
                    if(object != null){
                        Set<String> keySet = bundle.keySet();
                        Map<String,Object> data = new HashMap<>();
                        for (String key : keySet) {
                            data.put(key,bundle.get(key));
                        }
                        OppoPush.getInstance().sendActionNotificationMessages(data);
                    }
                }
                // Returning false leaves the intent unconsumed, so other new-intent listeners
                // still receive it.
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Only the stored listener is added again; the launch intent is not inspected a second
        // time.
        binding.addOnNewIntentListener(newIntentListener);
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
