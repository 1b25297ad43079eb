/*
 * Stand-in for Flutter's ActivityPluginBinding: the activity the plug-ins are attached to and the
 * new-intent listeners they add; the host hands each new intent of the activity to them.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    /** Host side: the activity got intent; each listener sees it until one handles it. */
    public boolean onNewIntent(Intent intent) {
        activity.setIntent(intent);
        for (PluginRegistry.NewIntentListener listener : newIntentListeners) {
            // This stops at the first listener that returns true; Flutter's binding hands the
            // intent to every listener.
            if (listener.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }
}
