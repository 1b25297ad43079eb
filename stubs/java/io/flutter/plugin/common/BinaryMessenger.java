/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine can't be had from Maven Central).
 * There is no Dart and no codec: a channel hands its handler to the messenger under the channel's
 * name, and the host side (DartExecutor) delivers calls and stream subscriptions to it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Keeps handler (a MethodCallHandler or a StreamHandler) for channel; null removes it. */
    void setMessageHandler(String channel, Object handler);
}
