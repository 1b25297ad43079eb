/*
 * Stand-in for the chat SDK's intent builder: the Intent that opens the chat screen for a user and
 * a group.
 */
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.ChatActivity;

public class k_2 {
    private final Context context;
    private String userId;
    private String groupId;

    public k_2(Context context) {
        this.context = context;
    }

    public k_2 a(String userId) {
        this.userId = userId;
        return this;
    }

    public k_2 b(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public Intent a() {
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_USER_ID, userId)
                .putExtra(ChatActivity.EXTRA_GROUP_ID, groupId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
