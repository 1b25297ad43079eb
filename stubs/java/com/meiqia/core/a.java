/*
 * Stand-in for the chat SDK's manager: a() closes the chat service that g_2 started.
 */
package com.meiqia.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.util.g_2;

public class a {
    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a b(Context context) {
        return new a(context);
    }

    public void a() {
        context.stopService(new Intent().setComponent(new ComponentName(context, g_2.CHAT_SERVICE)));
    }
}
