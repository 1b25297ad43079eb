/*
 * Stand-in for Flutter's PluginRegistry: the v1 Registrar (only its messenger) and the new-intent
 * listener that activity-aware plug-ins add.
 */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
