/*
 * Connects a Flutter method channel named "meiqia_plugin" to an Android chat screen. Attaching to
 * the engine stores the application context and caches an app key from the MEIQIA_APPKEY manifest
 * meta-data, and fails outright if no key is found. Attaching to an activity passes that context
 * and key to g_2.a with a callback that only logs the outcome. An "open" call unpacks a map of
 * user id, language, title and colors and starts the Intent built from them. The fields are shared
 * across these callbacks, so engine attachment must come before activity attachment, and "open"
 * needs an activity already attached.
 */
package com.dralenex.meiqia_plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meiqia.core.callback.IdCallback;
import com.meiqia.meiqiasdk.util.g_2;
import com.meiqia.meiqiasdk.util.k_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/** MeiQiaPlugin */
public class MeiQiaPlugin  implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private static String TAG = "MeiQiaPlugin";
    /**
     * Null until getAppKey first finds a key, then reused by every later lookup and by the
     * activity-attach call.
     */
    private String appKey;
    private Context context;
    private Activity activity;

    /**
     * Returns the cached key if there is one; otherwise reads the package's meta-data bundle, and
     * returns null when the package lookup fails or the key is absent.
     */
    private String getAppKey(Context context) {
        if (this.appKey != null) {
            return this.appKey;
        }
        ApplicationInfo appInfo = null;
        try {
            // On NameNotFoundException the stack trace is printed and appInfo stays null, so the
            // method returns null.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return null;
        }
        String key = appInfo.metaData.getString("MEIQIA_APPKEY");
        if (key == null) {
            return null;
        }
        // Every occurrence of the prefix is removed, so "com.dralenex.meiqia:abc123" becomes
        // "abc123". The result is cached for later calls.
        appKey = key.replace("com.dralenex.meiqia:", "");
        return appKey;
    }

    /**
     * The user id is applied only when non-null, and the language selects one of two group
     * strings. Reaching the end always yields true.
     */
    private boolean openMeiQiaActivity(String userId, String lang, String title, int barColor, int barTitleColor, int backgroundColor) {

        k_2 builder = new k_2(activity);
        if (userId != null) {
            builder.a(userId);
        }
        // These assignments write to static state on g_2 and are overwritten on each call, so an
        // absent title writes null and absent colors write 0.
        g_2.a(activity).e().i  = title ;

        g_2.a.f = barTitleColor ;
        g_2.a.c = barColor ;
        g_2.a.d = backgroundColor ;

        // Only the exact strings "zh-Hans" and "zh-Hant" pick the first group; any other value,
        // including null, picks the default.
        if("zh-Hans".equals(lang) || "zh-Hant".equals(lang)){
            builder.b("YOUR_MEIQIA_GROUP_ID_ZH");
        }else{
            builder.b("YOUR_MEIQIA_GROUP_ID_DEFAULT");
        }


        Intent intent = builder.a();
        // Uses the activity stored at attach time, so this must run after onAttachedToActivity.
        activity.startActivity(intent);
        return true;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        // Throwing here stops the plugin from registering its channel when no key is configured.
        if (getAppKey(context) == null) {
            throw new RuntimeException("需要配置美洽APP KEY");
        }
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "meiqia_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Relies on appKey having been cached by onAttachedToEngine.
        g_2.a(context, appKey, new IdCallback() {
            @Override
            public void onSuccess(final String s) {
                Log.d(TAG, "OnInitCallback onSuccess: " + s);
            }

            @Override
            public void onFailure(int i, String message) {
                Log.d(TAG, "OnInitCallback onFailure: " + "code:"+ i + " message:"+message);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Refreshes the stored activity after a configuration change, so later "open" calls start
        // from the new activity.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        com.meiqia.core.a.b(context).a();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("open")) {
            // The check compares exact classes, so a subclass such as LinkedHashMap also answers
            // false and opens nothing.
            if (call.arguments.getClass() != HashMap.class) {
                result.success(false);
                return;
            }
            HashMap<String, Object> data = (HashMap<String, Object>) call.arguments;
            String userId = null;
            String title = null;
            String lang = null ;
            int barColor = 0 ;
            int barTitleColor = 0 ;
            int backgroundColor = 0 ;
            // Absent keys leave the defaults of null and 0; a present key holding a non-String
            // value throws ClassCastException.
            if (data.containsKey("userId")) {
                userId = (String)data.get("userId");
            }
            if (data.containsKey("lang")) {
                lang = (String)data.get("lang");
            }
            if (data.containsKey("title")) {
                title = (String)data.get("title");
            }

            // Colors arrive as Integer, or as Long when they don't fit in 32 bits, and are narrowed
            // to their low 32 bits, so 0xFFFF0000 (4294901760) becomes the int -65536. An absent
            // key leaves the color at 0.
            if (data.containsKey("navBarColor")) {
                Number l = (Number)data.get("navBarColor");
                barColor = l.intValue();
            }
            if (data.containsKey("navBarTitleColor")) {
                Number l = (Number)data.get("navBarTitleColor");
                barTitleColor = l.intValue();
            }
            if (data.containsKey("backgroundColor")) {
                Number l = (Number)data.get("backgroundColor");
                backgroundColor = l.intValue();
            }
            // Replies with openMeiQiaActivity's result, which is true whenever it returns
            // normally.
            result.success(openMeiQiaActivity(userId, lang, title, barColor, barTitleColor, backgroundColor));

        } else {
            result.notImplemented();
        }
    }
}
