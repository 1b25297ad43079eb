/*
 * Wires the shared channel singleton into the Flutter engine and activity lifecycle. On engine
 * attach it stores the application context and serves the method channel "xiaomi_push" and the
 * event channel "xiaomi_push/event"; on detach it ends the event stream. Push messages carried in
 * an activity intent under "key_message" are forwarded as action notification events, both from
 * the launch intent and from later new intents.
 */
package com.dralenex.xiaomi_push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class XiaomiPushPlugin implements FlutterPlugin, ActivityAware{
    /**
     * Kept so the same listener can be registered again on the activity that is rebuilt after a
     * configuration change.
     */
    private NewIntentListener newIntentListener;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        XiaomiPushChannel.getInstance().setApplicationContext(context);

        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "xiaomi_push");
        channel.setMethodCallHandler(XiaomiPushChannel.getInstance());

        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "xiaomi_push/event");
        eventChannel.setStreamHandler(XiaomiPushChannel.getInstance());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Ends the stream and drops the sink, so any later events are buffered.
        XiaomiPushChannel.getInstance().onCancel(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intent intent = activityPluginBinding.getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null){
            Object message = extras.get("key_message");

            // The exact class comparison means a subclass instance is not forwarded.
            if(message != null && message.getClass() == MiPushMessage.class){
                MiPushMessage m = (MiPushMessage) message;
                XiaomiPushChannel.getInstance().sendActionNotificationMessages(m);
            }
        }
        activityPluginBinding.addOnNewIntentListener(newIntentListener = new NewIntentListener() {
            @Override
            public boolean onNewIntent(Intent intent) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    Object message = extras.get("key_message");

                    if (message != null && message.getClass() == MiPushMessage.class) {
                        MiPushMessage m = (MiPushMessage) message;
                        XiaomiPushChannel.getInstance().sendActionNotificationMessages(m);
                    }
                }
                // Returning false leaves the intent unclaimed, so other listeners still receive
                // it.
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        // The recreated activity's binding needs the listener too; its launch intent was forwarded
        // already.
        activityPluginBinding.addOnNewIntentListener(newIntentListener);
    }
}
