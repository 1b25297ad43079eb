/*
 * Flutter plugin entry that gives the application context to the VivoPushHandler singleton and
 * registers it on the "vivo_push/event" and "vivo_push" channels. When attached to an activity, it
 * checks the launching intent, and every later new intent, for a "key_message" extra. If that
 * extra is present and non-null, it copies all extras into a map and hands it to
 * sendActionNotification, which buffers the map until Dart listens.
 */
package com.lorbevex.vivo_push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * VivoPushPlugin
 */
public class VivoPushPlugin implements FlutterPlugin,
        ActivityAware {
    /**
     * Kept so the same listener can be added again after a configuration-change reattach.
     */
    private PluginRegistry.NewIntentListener newIntentListener;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {

        // Context is set before the channels exist, so a "requestToken" call always finds it.
        VivoPushHandler.getInstance().setContext(binding.getApplicationContext());

        new EventChannel(
                binding.getBinaryMessenger(),
                "vivo_push/event")
                .setStreamHandler(VivoPushHandler.getInstance());

        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "vivo_push");
        channel.setMethodCallHandler(VivoPushHandler.getInstance());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Extras of the intent that launched the activity, for example a tap on a push
        // notification.
        Bundle bundle = binding.getActivity().getIntent().getExtras();
        Log.e("lorbevex", "vivo onAttachedToActivity");
        // Only intents carrying a non-null "key_message" are forwarded.
        if (bundle != null && bundle.containsKey("key_message")) {
            Object msg = bundle.get("key_message");
            Log.e("lorbevex", "vivo onAttachedToActivity bundle != null" + msg);
            if (msg != null) {
                // Copies every extra, not just "key_message", into the action map.
                Set<String> keys = bundle.keySet();
                final Map<String, Object> action = new HashMap<>();
                for (String key : keys) {
                    action.put(key, bundle.get(key));
                }
                VivoPushHandler.getInstance().sendActionNotification(action);
            }
        }else{
            Log.e("lorbevex", "vivo onAttachedToActivity bundle ===== null" );

        }
        // Catches push intents delivered while the activity is already running.
        binding.addOnNewIntentListener(
                newIntentListener = new PluginRegistry.NewIntentListener() {
                    @Override
                    public boolean onNewIntent(Intent intent) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null && bundle.containsKey("key_message")) {
                            Log.e("lorbevex", "vivo onNewIntent bundle !!== null" );
                            Object msg = bundle.get("key_message");
                            if (msg == null) {
                                // Every branch returns false, reporting the intent as not
                                // consumed.
                                return false;
                            } else {
                                Set<String> keys = bundle.keySet();
                                final Map<String, Object> action = new HashMap<>();
                                for (String key : keys) {
                                    action.put(key, bundle.get(key));
                                }
                                VivoPushHandler.getInstance().sendActionNotification(action);
                                return false;
                            }
                        }
                        return false;
                    }
                }
        );
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Re-adds the listener saved in onAttachedToActivity; the detach callbacks do nothing.
        binding.addOnNewIntentListener(newIntentListener);
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
