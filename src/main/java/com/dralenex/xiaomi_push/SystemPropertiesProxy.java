/*
 * Each is* check reads a few keys through get and answers true as soon as one is non-empty. get
 * reaches the hidden class by reflection and turns every failure into an empty string, so a key
 * that can't be read counts as unset.
 */
package com.dralenex.xiaomi_push;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from the system properties, through the hidden android.os.SystemProperties.
 */
public class SystemPropertiesProxy {

    /** The property under key, "" when it is unset or can't be read. */
    private static String get(Context context, String key) {
        try {
            // The class is loaded through the context's class loader and looked up again on every
            // call; nothing is cached.
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasAny(Context context, String... keys) {
        for (String key : keys) {
            // Stops at the first non-empty key; with no keys at all it answers false.
            if (!TextUtils.isEmpty(get(context, key))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEMUI(Context context) {
        return hasAny(context, "ro.build.version.emui", "ro.build.hw_emui_api_level", "ro.confg.hw_systemversion");
    }

    public static boolean isMIUI(Context context) {
        return hasAny(context, "ro.miui.ui.version.code", "ro.miui.ui.version.name", "ro.miui.internal.storage");
    }

    public static boolean isFlyme(Context context) {
        // Also true when the display id contains "Flyme", a case-sensitive match; get gives ""
        // rather than null, so contains cannot throw.
        return hasAny(context, "persist.sys.use.flyme.icon", "ro.meizu.setupwizard.flyme", "ro.flyme.published")
                || get(context, "ro.build.display.id").contains("Flyme");
    }
}
