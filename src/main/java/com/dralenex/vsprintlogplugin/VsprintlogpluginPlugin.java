/*
 * Dispatches calls on the "vsprintlogplugin" channel by method name. Three of them forward their
 * arguments to static methods of LogPluginJNI and reply with what those methods return.
 * getPlatformVersion is answered locally, and ExitPrintLog replies with a fixed value.
 */
package com.dralenex.vsprintlogplugin;

import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * VsprintlogpluginPlugin
 */
public class VsprintlogpluginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    //打印日志开关
    private int EnablePrintLog(MethodCall call) {

        // Reads "Path" and "Enable" from the call's arguments; "Enable" is cast to Integer, so any
        // other type throws ClassCastException.
        return LogPluginJNI.EnablePrintLog(call.argument("Path"), (Integer) call.argument("Enable"));
    }

    //打印日志
    private int PrintLog(MethodCall call) {

        // "Level" is cast to Integer the same way as "Enable".
        return LogPluginJNI.PrintLog(call.argument("Text"), (Integer) call.argument("Level"));
    }

    private String LogTextEnc(MethodCall call) {

        return LogPluginJNI.LogTextEnc(call.argument("Text"));
    }

    /**
     * Replies 1 without reading the call or calling anything else.
     */
    private int ExitPrintLog(MethodCall call) {

        return 1;
    }


    /// Plugin registration.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "vsprintlogplugin");
        channel.setMethodCallHandler(new VsprintlogpluginPlugin());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Uses the engine's Dart executor as the channel's messenger.
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "vsprintlogplugin");
        channel.setMethodCallHandler(new VsprintlogpluginPlugin());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Method names must match exactly; any other name is reported as not implemented.
        if (call.method.equals("getPlatformVersion")) {
            // Replies with "Android " followed by the device's release string.
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("EnablePrintLog")) {
            result.success(EnablePrintLog(call));
        } else if (call.method.equals("PrintLog")) {
            result.success(PrintLog(call));
        } else if (call.method.equals("LogTextEnc")) {
            result.success(LogTextEnc(call));
        } else if (call.method.equals("ExitPrintLog")) {
            result.success(ExitPrintLog(call));
        } else {
            result.notImplemented();
        }
    }
}
