/*
 * Stand-in for the Flutter engine's DartExecutor, the engine's BinaryMessenger. It keeps the handlers
 * that channels set, by channel name, and lets the host side play Dart's part: deliver a method call
 * and listen to or cancel an event stream.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Delivers call on channel. As in Flutter, a channel without a handler answers notImplemented and
     * a handler that throws answers an error.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            try {
                ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
            } catch (RuntimeException e) {
                // The message here is e.toString(); Flutter's MethodChannel sends e.getMessage().
                result.error("error", e.toString(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    /** Subscribes events to the stream on channel; false when no stream handler is set there. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink events) {
        // A second listen does not cancel the first here; Flutter's EventChannel calls onCancel on
        // the old stream first.
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, events);
        return true;
    }
}
