/*
 * Stand-in for the Xiaomi push SDK's message. It rides in intents (Serializable); the push service
 * builds it from a broadcast's extras, named as the plug-in names the fields.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Xiaomi class, this stub has no isNotified or toBundle, and fromBundle reads only the
 * keys listed below.
 */
public class MiPushMessage implements Serializable {
    private String alias;
    private String category;
    private String content;
    private String description;
    private HashMap<String, String> extra = new HashMap<>();
    private String messageId;
    private int messageType;
    private int notifyId;
    private int notifyType;
    private int passThrough;
    private String title;
    private String topic;
    private String userAccount;

    /** The message the extras describe: pass_through 1 is a pass-through message, else a notification. */
    public static MiPushMessage fromBundle(Bundle extras) {
        MiPushMessage m = new MiPushMessage();
        m.alias = extras.getString("alias");
        m.category = extras.getString("category");
        m.content = extras.getString("content");
        m.description = extras.getString("description");
        Bundle extra = extras.getBundle("extra");
        if (extra != null) {
            for (String key : extra.keySet()) {
                m.extra.put(key, String.valueOf(extra.get(key)));
            }
        }
        m.messageId = extras.getString("message_id");
        m.messageType = intOf(extras, "message_type");
        m.notifyId = intOf(extras, "notify_id");
        m.notifyType = intOf(extras, "notify_type");
        m.passThrough = intOf(extras, "pass_through");
        m.title = extras.getString("title");
        m.topic = extras.getString("topic");
        m.userAccount = extras.getString("user_account");
        return m;
    }

    private static int intOf(Bundle extras, String key) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getAlias() { return alias; }
    public String getCategory() { return category; }
    public String getContent() { return content; }
    public String getDescription() { return description; }
    public Map<String, String> getExtra() { return extra; }
    public String getMessageId() { return messageId; }
    public int getMessageType() { return messageType; }
    public int getNotifyId() { return notifyId; }
    public int getNotifyType() { return notifyType; }
    public int getPassThrough() { return passThrough; }
    public String getTitle() { return title; }
    public String getTopic() { return topic; }
    public String getUserAccount() { return userAccount; }
}
